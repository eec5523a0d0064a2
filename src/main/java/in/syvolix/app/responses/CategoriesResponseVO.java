package in.syvolix.app.responses;

/**
 * The blog's categories, as the WordPress API lists them.
 */
public class CategoriesResponseVO {

    public static class Category {
        public int id;
        public String name;
    }
}
