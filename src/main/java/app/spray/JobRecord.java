package app.spray;

/**
 * One row of table ValnoToProject: a spray job with its name, year, comments, customer and the
 * id the server gave it. The text columns are reached through their accessors.
 */
public class JobRecord {
    public Integer projectId;
    public Integer year;
    public Integer serverId;
    private String name;
    private String comments;
    private String customer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}
