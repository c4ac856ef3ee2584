package tai.toupinno.vedioedit.ad;

// Event for dialog close
public class AdDialogCloseEvent {
    /**
     * Carries no data. AdManager posts it when the express full-screen ad is skipped.
     */
    public AdDialogCloseEvent() {
    }
}
