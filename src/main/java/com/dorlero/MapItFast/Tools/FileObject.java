package com.dorlero.MapItFast.Tools;

/**
 * A file attached to a saved form row; FormObject keeps them in its Files array.
 */
public class FileObject {
}
