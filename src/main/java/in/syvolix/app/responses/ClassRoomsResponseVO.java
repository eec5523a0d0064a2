/*
 * Wraps the list of ClassRoom entries as datalist; success stays true from the base constructor.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.ClassRoom;

import java.util.ArrayList;

public class ClassRoomsResponseVO extends BaseResponseVO {
    public final ArrayList<ClassRoom> datalist;


    public ClassRoomsResponseVO(ArrayList<ClassRoom> datalist) {
        this.datalist = datalist;
    }
}
