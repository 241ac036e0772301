package app.forms;

/**
 * Facts about the map object a form is filled in for, handed to the external form app when a form
 * is started: the object's title and description, and its area (polygons) and length (lines) in
 * metres. Both measures are 0 for other objects.
 */
public class FormListener {
    public String title;
    public String description;
    public double area;
    public double distance;
}
