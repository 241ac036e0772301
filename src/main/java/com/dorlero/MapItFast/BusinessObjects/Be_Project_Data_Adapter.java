/*
 * Fills the rows of a ListView from a mixed list holding Project records and Be_Project records
 * that still need migration. The constructor turns the folder list into an id-to-name map, which
 * supplies the second line of text for Project rows. getView inflates a row only when no recycled
 * view is given; it then builds a ViewHolder and attaches two click listeners that forward to the
 * parent ListView's performItemClick. On reuse, getView only refreshes the row's tag and
 * highlight. The row whose Project localProjectId equals selectedProjectId is shown in yellow with
 * a black title, and every other row is black with a white title.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorlero.MapItFast.R;

import app.database.Project;
import app.database.ProjectFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Be_Project_Data_Adapter extends ArrayAdapter<Object> {

	private final Activity context;
	/**
	 * The same list is read by position in getView and searched with indexOf by the click
	 * listeners, so both must see the same contents.
	 */
	public final List<Object> list;
	/**
	 * Maps projectFolderId to folderName; if two folders share an id, the later one in folderInfo
	 * wins.
	 */
	private Map<Integer, String> folderMap;

	private int selectedProjectId;
	private List<Project> projects;
    private List<Be_Project> oldProjects;
    public List<Integer> deletedProjects;

	/**
	 * Stored as the row view's tag. projId, needsMigration and desc are rewritten on every getView
	 * call, so a caller reading the tag sees the item currently shown.
	 */
	public static class ViewHolder {
        public Integer projId;
		public TextView projTitle;
		public TextView projType;
		public TableLayout table;
		public ImageView deleteProject;
        public boolean needsMigration;
        public String desc;
	}

	/**
	 * folderInfo is iterated directly, so a null list would throw here.
	 */
	public Be_Project_Data_Adapter(Activity context, List<Object> objList, List<ProjectFolder> folderInfo, int selectedProjectId) {
		super(context, R.layout.projectadmin, objList);
		this.context = context;
		this.list = objList;
        this.folderMap = new HashMap<>();
        for (ProjectFolder pfi : folderInfo)
            this.folderMap.put(pfi.projectFolderId, pfi.folderName);
        this.selectedProjectId = selectedProjectId;
        this.deletedProjects = new ArrayList<>();
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		View rowView = view;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.projectadmin, null, false);
			rowView.setClickable(true);
            
            // The exact-class test means only plain Project items can be highlighted; every other
            // item falls to the black style.
            if (list.get(position).getClass() == Project.class
                    && ((Project)list.get(position)).localProjectId == selectedProjectId){
                rowView.setBackgroundColor(Color.rgb(255, 251, 0));
			    ((TextView)rowView.findViewById(R.id.projtitle)).setTextColor(Color.BLACK);
            }else{
                rowView.setBackgroundColor(Color.BLACK);
                ((TextView)rowView.findViewById(R.id.projtitle)).setTextColor(Color.WHITE);
            }

			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.projTitle = (TextView) rowView.findViewById(R.id.projtitle);
            // The item itself is kept on the title so the click listeners can find the row's
            // current position when clicked, because the captured position goes stale once the row
            // is recycled.
            viewHolder.projTitle.setTag(list.get(position));
			viewHolder.projType = (TextView) rowView.findViewById(R.id.projtype);

			final View row = rowView;
			viewHolder.deleteProject = (ImageView) rowView.findViewById(R.id.ivdeleteproject);
			// Listeners are attached only once per inflated row. They look up the position with
			// indexOf at click time, so if the same object appears twice the first index is
			// reported.
			viewHolder.deleteProject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Item id 13371337 tells the list that the delete icon was clicked
					((ListView) parent).performItemClick(row, list.indexOf(viewHolder.projTitle.getTag()), 13371337);
		        }
			});

			viewHolder.table = (TableLayout) rowView.findViewById(R.id.projadmint1);
			rowView.setTag(viewHolder);

			// Forwards an ordinary row click with item id 0, which keeps it distinct from the
			// delete-icon id.
			viewHolder.table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					((ListView) parent).performItemClick(row, list.indexOf(viewHolder.projTitle.getTag()), 0);
	            }
	        });
		}else{
            // A recycled row already carries its ViewHolder and listeners, so only the tag and the
            // colours need refreshing.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.projTitle.setTag(list.get(position));
            
            if (list.get(position).getClass() == Project.class
                    && ((Project)list.get(position)).localProjectId == selectedProjectId){
                rowView.setBackgroundColor(Color.rgb(255, 251, 0));
			    ((TextView)rowView.findViewById(R.id.projtitle)).setTextColor(Color.BLACK);
            }else{
                rowView.setBackgroundColor(Color.BLACK);
                ((TextView)rowView.findViewById(R.id.projtitle)).setTextColor(Color.WHITE);
            }
        }

		String title = "";
		String type = "";
        Integer pId = null;
        String desc = "";

		// Both branches leave the holder on rowView's tag, so one read serves fresh and recycled
		// rows.
		final ViewHolder holder = (ViewHolder) rowView.getTag();

        if(list.get(position).getClass() == Project.class){
            title = ((Project)list.get(position)).title;

            Integer folderId = ((Project)list.get(position)).projectFolderId;
            // The type stays blank when a project has no folder or names an id missing from the
            // map, e.g. folderId 7 with only folders 1 and 2 known gives "".
            type = (folderId != null && folderMap.containsKey(folderId)) ? folderMap.get(folderId) : "";

            pId = ((Project)list.get(position)).localProjectId;
            holder.needsMigration = false;
            desc = ((Project)list.get(position)).description;
        }else{
            title = ((Be_Project)list.get(position)).Title;
            type = "Migration Needed";
            holder.needsMigration = true;
            pId = ((Be_Project)list.get(position)).ProjectId;
            desc = ((Be_Project)list.get(position)).Description;
        }

		holder.projTitle.setText(title);
		holder.projType.setText(type);
        holder.projId = pId;
        holder.desc = desc;

		return rowView;
	}
}
