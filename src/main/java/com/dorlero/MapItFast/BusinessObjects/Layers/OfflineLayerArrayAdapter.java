/*
 * Shows offline map layers as list rows, each with a title, a visibility checkbox, an edit button
 * and a delete button. getView inflates a row once and attaches its three click listeners, which
 * read their target from the row's ViewHolder when clicked. Every bind rewrites that holder, so a
 * recycled row acts on whatever layer it currently shows. The checkbox writes the layer's active
 * flag inside a Realm transaction. Delete asks for confirmation, removes the matching layer
 * records in Realm, and then clears that file's shape data on a separate thread.
 */
package com.dorlero.MapItFast.BusinessObjects.Layers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlero.MapItFast.BusinessObjects.Be_Shape_File_Data_Access;
import com.dorlero.MapItFast.Dialogs.EditShapefileSym;
import com.dorlero.MapItFast.R;
import app.database2.LayersDatabase;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

/**
 * Both the base adapter and the list field hold the same list, and getCount and getView index into
 * it directly.
 */
public class OfflineLayerArrayAdapter extends ArrayAdapter<OfflineLayer> {
    private final Activity context;
    private final List<OfflineLayer> list;



    /**
     * Caches a row's child views together with the file location of the layer bound to that row.
     * The listeners read filePath at click time, so it must be refreshed on every bind.
     */
    public static class ViewHolder {
        public TextView title;
        public String filePath;
        public ImageView delete;
        public ImageView edit;
        public CheckBox show;
    }

    public OfflineLayerArrayAdapter(Activity context, List<OfflineLayer> list) {
        super(context, R.layout.offline_layers, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Returning false tells the list view that some rows may be disabled, so it checks each row
     * instead of assuming all are enabled.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * A null list counts as empty, so the list view never asks getView for a row.
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Inflation and listener setup run only for a new row; a recycled view already carries its
        // holder in its tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.offline_layers, null, false);
            final ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.offlinelayertitle);
            holder.delete = (ImageView) view.findViewById(R.id.ivdeleteollayer);
            holder.show = (CheckBox) view.findViewById(R.id.viewollayer);
            holder.edit = (ImageView) view.findViewById(R.id.iveditlayer);

            holder.edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The edit screen gets the layer's file location under the "shapeID" extra, as
                    // the holder held it when the button was clicked.
                    Intent intent = new Intent(context, EditShapefileSym.class);
                    intent.putExtra("shapeID", holder.filePath);
                    context.startActivity(intent);
                }
            });

            holder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Realm realm = null;
                    try {
                        // The active flag is set between beginTransaction and commitTransaction. A
                        // failure is swallowed, and the checkbox is returned to its previous state.
                        realm = Realm.getInstance(LayersDatabase.getInstance(context).getRealmConfiguration());
                        realm.beginTransaction();
                        // The checkbox tag holds the position set at the last bind. For example, a
                        // row bound to position 3 toggles list.get(3) and no other layer.
                        list.get((Integer) holder.show.getTag()).setActive(holder.show.isChecked());
                        realm.commitTransaction();
                    }
                    catch (Exception e1) {
                        holder.show.setChecked(!holder.show.isChecked());
                    } catch (Error e2) {
                    } finally {
                        if (realm != null) {
                            // A transaction is still open here only if something failed before the
                            // commit, so it is rolled back before the instance closes.
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.close();
                        }
                    }
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Are you sure?").setMessage(R.string.delete_message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Realm realm = null;
                            try {
                                realm = Realm.getInstance(LayersDatabase.getInstance(context).getRealmConfiguration());

                                // Remove the layer record, then its shape data in the background
                                realm.beginTransaction();
                                RealmQuery<OfflineLayer> query = realm.where(OfflineLayer.class);

                                // The match is on the file location, so every record sharing that
                                // path is deleted, not only the row's layer.
                                query.equalTo("fileLocation", holder.filePath);

                                RealmResults<OfflineLayer> results = query.findAll();
                                results.deleteAllFromRealm();

                                realm.commitTransaction();

                                // These shape-data deletions run after the Realm commit and do not
                                // block the dialog. They use the same path and drop any error they
                                // raise.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            Be_Shape_File_Data_Access shapefile = new Be_Shape_File_Data_Access(context, false);
                                            shapefile.DeleteAllLines(holder.filePath);
                                            shapefile.DeleteAllPoints(holder.filePath);
                                            shapefile.DeleteAllPolygons(holder.filePath);
                                            shapefile.DeleteAllAttrs(holder.filePath);
                                        } catch (Exception e1) {
                                        } catch (Error e2) {
                                        }
                                    }
                                }).start();

                            }
                            catch (Exception e1) {
                            } catch (Error e2) {
                            } finally {
                                if (realm != null) {
                                    realm.close();
                                }
                            }

                            // This runs even when the Realm deletion failed, because the catch
                            // blocks return normally.
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }

            });
            view.setTag(holder);
        }

        ViewHolder holder =(ViewHolder) view.getTag();
        holder.show.setChecked(list.get(position).getActive());
        // The position is boxed as an Integer, which the checkbox listener casts back when it
        // looks up the layer.
        holder.show.setTag(position);
        holder.title.setText(list.get(position).getFileName());
        holder.filePath = list.get(position).getFileLocation();
        return view;
    }
}
