// Stand-in for the EpMedia video editor library (not served): callbacks of an EpEditor job.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** Progress of the running job, 0..1. */
    void onProgress(float progress);
}
