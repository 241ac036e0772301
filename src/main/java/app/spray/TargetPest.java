/*
 * Pest choice with a selection flag, sorted first by pestOrder and then by name.
 */
package app.spray;

public class TargetPest implements Comparable<TargetPest>
{
    public Integer targetPestId;
    public String targetPestName;
    public Integer pestOrder;
    public boolean selected;

    @Override
    public int compareTo(TargetPest compare)
    {
        // A null order counts as 0, so it sorts together with entries of order 0 and before any
        // positive order.
        Integer sortA = pestOrder == null ? 0 : pestOrder;
        Integer sortB = compare.pestOrder == null ? 0 : compare.pestOrder;

        if (sortA > sortB)
        {
            return 1;
        }
        else if (sortA < sortB)
        {
            return -1;
        }
        else
        {
            // Equal orders fall back to a case-sensitive name comparison. For example, two entries
            // with order 2 put "Aphid" before "Beetle".
            return targetPestName.compareTo(compare.targetPestName);
        }
    }

    @Override
    public String toString()
    {
        return "TargetPest{" +
                "TargetPestId=" + targetPestId +
                ", TargetPestName='" + targetPestName + '\'' +
                ", PestOrder=" + pestOrder +
                '}';
    }
}
