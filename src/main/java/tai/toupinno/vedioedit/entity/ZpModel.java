/*
 * LitePal record for saved media; Tab2Frament stores picked videos with type 2.
 */
package tai.toupinno.vedioedit.entity;

import org.litepal.crud.LitePalSupport;

public class ZpModel  extends LitePalSupport {

    public String path;
    public int type;
    public String time;
    public String name;

}
