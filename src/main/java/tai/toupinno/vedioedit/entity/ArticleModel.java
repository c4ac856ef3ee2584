package tai.toupinno.vedioedit.entity;

import java.io.Serializable;

/**
 * An article page to show in ArticleDetailActivity.
 */
public class ArticleModel implements Serializable {
    public String title;
    public String url;

    public ArticleModel(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
