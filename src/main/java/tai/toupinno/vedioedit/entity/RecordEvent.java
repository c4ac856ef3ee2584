package tai.toupinno.vedioedit.entity;

/**
 * Posted when a recording is finished; duration is the shown "mm:ss" text.
 */
public class RecordEvent {
    public final String path;
    public final String name;
    public final String duration;

    public RecordEvent(String path, String name, String duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }
}
