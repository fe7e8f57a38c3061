/*
 * Holds one downloaded item as a plain Java bean: nine values fixed by the constructor and
 * thirteen optional ones set afterwards through setters. SqliteDownloadStore writes every field
 * into a column of the same name and rebuilds the object by calling the constructor and then each
 * setter. The five boxed fields can be null, which the store keeps as SQL NULL; primitives start
 * at 0 and strings at null until set. No equals is defined, so two instances compare by identity.
 */
package app.data.download;

/**
 * A downloaded content as the download store keeps it.
 */
public class DownloadContent {
    /**
     * Primary key of the items table; saving another instance with the same id replaces the stored
     * row.
     */
    private final String id;
    private final String name;
    private final String description;
    private final int status;
    private final String type;
    private final String url;
    private final int batchId;
    private final String vidKey;
    private final long duration;
    /**
     * Boxed so that no value, stored as NULL, stays distinct from 0; the same holds for the next
     * four fields.
     */
    private Long lastSeek;
    private Integer videoCountAvailable;
    private Long videoDurationAvailable;
    private Long videoMaxDuration;
    private Integer videoMaxCount;
    /**
     * Primitive, so it reads 0 when never set and is always written as a number.
     */
    private int countLimited;
    private int durationLimited;
    private int statusFlag;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private String tag;
    private String label;
    private String note;
    private String extra;

    /**
     * Takes its arguments as given, with no null or range checks, so null strings are kept as
     * null.
     */
    public DownloadContent(String id, String name, String description, int status, String type, String url,
                           int batchId, String vidKey, long duration) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.status = status;
        this.type = type;
        this.url = url;
        this.batchId = batchId;
        this.vidKey = vidKey;
        this.duration = duration;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getStatus() { return status; }
    public String getType() { return type; }
    public String getUrl() { return url; }
    public int getBatchId() { return batchId; }
    public String getVidKey() { return vidKey; }
    public long getDuration() { return duration; }
    public Long getLastSeek() { return lastSeek; }
    public void setLastSeek(Long lastSeek) { this.lastSeek = lastSeek; }
    public Integer getVideoCountAvailable() { return videoCountAvailable; }
    public void setVideoCountAvailable(Integer videoCountAvailable) { this.videoCountAvailable = videoCountAvailable; }
    public Long getVideoDurationAvailable() { return videoDurationAvailable; }
    public void setVideoDurationAvailable(Long videoDurationAvailable) { this.videoDurationAvailable = videoDurationAvailable; }
    public Long getVideoMaxDuration() { return videoMaxDuration; }
    public void setVideoMaxDuration(Long videoMaxDuration) { this.videoMaxDuration = videoMaxDuration; }
    public Integer getVideoMaxCount() { return videoMaxCount; }
    public void setVideoMaxCount(Integer videoMaxCount) { this.videoMaxCount = videoMaxCount; }
    public int getCountLimited() { return countLimited; }
    public void setCountLimited(int countLimited) { this.countLimited = countLimited; }
    public int getDurationLimited() { return durationLimited; }
    public void setDurationLimited(int durationLimited) { this.durationLimited = durationLimited; }
    public int getStatusFlag() { return statusFlag; }
    public void setStatusFlag(int statusFlag) { this.statusFlag = statusFlag; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
