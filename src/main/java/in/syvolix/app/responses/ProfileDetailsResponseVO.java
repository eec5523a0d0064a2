/*
 * Carries a user's profile: a numeric user id, name, phone number, email, avatar, course and
 * coursePackage, plus the inherited message and success fields, which the constructor also sets.
 */
package in.syvolix.app.responses;

public class ProfileDetailsResponseVO extends BaseResponseVO {
    public final int user;
    public final String name;
    public final String phone_number;
    public final String avatar;
    public final String email;
    public final String course;
    public final String coursePackage;

    /**
     * Email comes before avatar in the parameters but after it in the field list, so callers must
     * follow the parameter order.
     */
    public ProfileDetailsResponseVO(String message, boolean success, int user, String name, String phone_number, String email,  String avatar, String course, String coursePackage) {
        this.message = message;
        this.success = success;
        this.user = user;
        this.name = name;
        this.phone_number = phone_number;
        this.avatar = avatar;
        this.email = email;
        this.course = course;
        this.coursePackage = coursePackage;
    }
}
