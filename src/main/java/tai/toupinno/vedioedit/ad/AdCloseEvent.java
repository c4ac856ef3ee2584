package tai.toupinno.vedioedit.ad;

// Event for ad close
public class AdCloseEvent {
    /**
     * Carries no data. AdManager posts it whenever the ad flow ends, whether an ad was shown or
     * skipped.
     */
    public AdCloseEvent() {
    }
}
