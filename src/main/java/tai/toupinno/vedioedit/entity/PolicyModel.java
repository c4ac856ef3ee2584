package tai.toupinno.vedioedit.entity;

/**
 * The config server's answer to api/getPolicy; privContent is HTML with its markup escaped.
 */
public class PolicyModel {
    public int code;
    public Policy obj;

    public static class Policy {
        public String privContent;
    }
}
