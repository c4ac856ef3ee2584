/*
 * Record persisted through LitePal via LitePalSupport, with every value kept as a string.
 */
package tai.toupinno.vedioedit.entity;

import org.litepal.crud.LitePalSupport;

public class YouxiModel extends LitePalSupport {

    public String  type ;
    public String yunyingshang ;
    public String biaoqian ;
    public String renqi ;
    public String score ;
    public String title;
    public String image ;
    public String huamian ;
    public String sysId;
}
