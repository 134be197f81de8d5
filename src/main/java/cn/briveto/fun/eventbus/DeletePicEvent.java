/*
 * Event carrying the uuid, owner id and list position of a deleted picture. The source is set
 * after construction and stays null until setSource is called.
 */
package cn.briveto.fun.eventbus;

/**
 * Posted when a picture is deleted; source is "home" or "detai", the screen it was deleted from.
 */
public class DeletePicEvent {

    private final String picUuid;

    private final String userId;

    private final int pos;

    private String source;

    public DeletePicEvent(String picUuid, String userId, int pos) {
        this.picUuid = picUuid;
        this.userId = userId;
        this.pos = pos;
    }

    public String getPicUuid() {
        return picUuid;
    }

    public String getUserId() {
        return userId;
    }

    public int getPos() {
        return pos;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
