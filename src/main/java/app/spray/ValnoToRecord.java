/*
 * Holds a named, ranked, timestamped rate; getFullName joins both names with one space.
 */
package app.spray;

public class ValnoToRecord {

    public Double rate;
    public String firstName;
    public String lastName;

    public String getFullName() {
        return firstName + " " + lastName;
    }

    public Integer rank;
    public org.joda.time.DateTime timestamp;
}
