package app.spray;

/**
 * One row of table ApplicationComment. onServer is true once the comment has been uploaded.
 */
public class CommentRecord {
    public Integer commentId;
    public Integer valnoToProjectId;
    public Integer applicationNumber;
    public String comment;
    public boolean onServer;

    @Override
    public String toString() {
        return comment;
    }
}
