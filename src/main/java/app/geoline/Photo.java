/*
 * Holds one geotagged picture and moves it between the PicturePayload message, this object and
 * stored bytes. fromProto and toProto map fields both ways, filling defaults for absent values and
 * skipping null or non-positive optional ones. savePicture writes the imageData carried over from
 * a payload to a folder, records the resulting size and path, and clears imageData. readImageBytes
 * goes the other way and reassembles a picture stored in the database from chunks keyed by
 * parentId.
 */
package app.geoline;

import android.content.Intent;
import android.net.Uri;

import app.proto.PicturePayload;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;
import com.dorlero.MapItFast.Tools.ValueConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo with geographic coordinates, timestamps, metadata and a reference to its stored image file.
 */
public class Photo {

    /**
     * Database key of the stored image: readImageBytes passes it to the DAO and toProto writes it
     * as the payload id, though fromProto never sets it.
     */
    public int parentId;
    public int position;
    public long timeMillis;

    public double longitude;
    public double latitude;
    public double altitude;

    public String title;
    public String description;
    public String filePath;
    public String fileName;
    public String address;

    public Integer sortOrder;
    public Integer fileSize;

    public org.joda.time.DateTime takenAt;

    public long createdAt;

    /**
     * Raw image bytes held only until savePicture writes them out; that method sets this back to
     * null after a successful write.
     */
    public byte[] imageData;

    /** Converts a protobuf {@link PicturePayload} into a {@link Photo} instance. */
    public static Photo fromProto(PicturePayload proto, int id) {

        Photo photo = new Photo();

        // position comes from the id argument; parentId stays 0, fileName stays null when absent, and
        // timeMillis stays 0 when takenAt is absent.
        photo.position = id;
        photo.sortOrder = proto.getSortOrder();
        photo.title = proto.getTitle();
        photo.description = proto.getDescription();
        // A missing coordinate becomes 0, so after conversion an absent value looks the same as a
        // real 0.
        photo.longitude = proto.hasLongitude() ? ValueConverter.toDouble(proto.getLongitude()) : (double) 0;
        photo.latitude = proto.hasLatitude() ? ValueConverter.toDouble(proto.getLatitude()) : (double) 0;
        photo.altitude = proto.hasAltitude() ? ValueConverter.toDouble(proto.getAltitude()) : (double) 0;
        photo.takenAt = proto.hasTakenAt() ? ValueConverter.toDateTime(proto.getTakenAt()) : null;
        photo.address = proto.hasAddress() ? ValueConverter.toText(proto.getAddress()) : "";
        photo.createdAt = proto.getCreatedAt();
        photo.imageData = proto.hasImageData() ? proto.getImageData().toByteArray() : null;

        if (photo.takenAt != null)
            photo.timeMillis = photo.takenAt.getMillis();

        if (proto.hasFileName())
            photo.fileName = proto.getFileName();

        return photo;
    }

    public static void savePicture(String folderPath, MapItFastMobile activity, Photo photo) {
        // A null folderPath selects the app's private storage; any other value is parsed as a
        // document tree URI.
        if (folderPath == null) {
            try {
                File dir = new File(activity.getFilesDir() + File.separator + "Pictures");
                // A failed mkdirs is only logged; the FileOutputStream below then throws, and the
                // outer catch logs that instead.
                if (!dir.exists() && !dir.mkdirs())
                    FileLogger.logInfo("Failed to make directories for picture storage internal.");

                File file = new File(dir.getPath() + File.separator + photo.fileName);

                String dirPath = dir.getCanonicalPath() + File.separator;
                // Canonical paths resolve names such as "../x.jpg", so a fileName that would land
                // outside the Pictures folder is rejected; the trailing separator stops a sibling
                // like "Pictures2" from passing.
                if (!file.getCanonicalPath().startsWith(dirPath))
                    throw new IOException("Picture file name resolves outside the storage folder: " + photo.fileName);

                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(photo.imageData);
                    out.flush();
                }

                // These fields change only after the write finishes, so on any exception the photo
                // keeps its imageData and its old path and size.
                photo.fileName = file.getName();
                photo.fileSize = photo.imageData.length;
                photo.filePath = file.getPath();
                photo.imageData = null;

                FileLogger.writeLog("I", "DownloadPicture", file.getName());
            } catch (Exception e) {
                FileLogger.logException(e);
            }
        } else {
            try {
                Uri folderUri = Uri.parse(folderPath);

                androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, folderUri);

                // The tree is granted to this app's own package and then taken as persistable, so
                // it stays writable across restarts before saveBytes uses it.
                activity.grantUriPermission(
                        activity.getPackageName(),
                        folderUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                );

                activity.getContentResolver().takePersistableUriPermission(
                        folderUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                );

                // Unlike the internal branch, fileName is left as given and filePath receives
                // whatever saveBytes returns; no path check is made here.
                String path = FileUtils.saveBytes(photo.imageData, photo.fileName, documentFile, "image/jpeg", activity);

                photo.fileSize = photo.imageData.length;
                photo.filePath = path;
                photo.imageData = null;
            } catch (Exception e) {
                FileLogger.logException(e);
            }
        }
    }

    /** Converts a list of photo objects to their protobuf representation. */
    public static List<PicturePayload> toProtoList(List<Photo> photos) {

        List<PicturePayload> result = new ArrayList<>();

        for (Photo photo : photos)
            result.add(toProto(photo));

        return result;
    }

    /** Converts a {@link Photo} into its protobuf representation. */
    public static PicturePayload toProto(Photo photo) {

        // Scalar fields are always set, with parentId going to the id field; the optional ones
        // below are set only when present.
        PicturePayload.Builder builder = PicturePayload.newBuilder()
                .setId(photo.parentId)
                .setPosition(photo.position)
                .setLatitude(ValueConverter.fromDouble(photo.latitude))
                .setLongitude(ValueConverter.fromDouble(photo.longitude))
                .setAltitude(ValueConverter.fromDouble(photo.altitude))
                .setCreatedAt(photo.createdAt);

        if (photo.title != null)
            builder.setTitle(photo.title);

        if (photo.description != null)
            builder.setDescription(photo.description);

        if (photo.takenAt != null)
            builder.setTakenAt(ValueConverter.fromMillis(photo.takenAt.getMillis()));

        // Only a positive sortOrder is written, so 0 or a negative value is sent the same as no
        // sort order.
        if (photo.sortOrder != null && photo.sortOrder > 0)
            builder.setSortOrder(photo.sortOrder);

        if (photo.imageData != null)
            builder.setImageData(com.google.protobuf.ByteString.copyFrom(photo.imageData));

        if (photo.fileName != null)
            builder.setFileName(photo.fileName);

        return builder.build();
    }

    /** Reads the stored image from the database in chunks; offsets are 1-based. */
    public byte[] readImageBytes(MapItFastDatabase db) {
        // countRows is used as the image's byte length and sizes the buffer up front; a count of 0
        // skips the loop and returns an empty array.
        int totalBytes = db.getPictureDao().countRows(parentId);

        ByteArrayOutputStream outputOs = new ByteArrayOutputStream(totalBytes);
        int CHUNK_SIZE = 1000000;
        // Offsets start at 1: a 2,500,000-byte image is read as 1,000,000 bytes from offset 1,
        // 1,000,000 from 1,000,001 and 500,000 from 2,000,001.
        int offset = 1;

        while (totalBytes > 0) {
            int currentChunkSize = (totalBytes < CHUNK_SIZE) ? totalBytes : CHUNK_SIZE;

            try {
                byte[] chunk = db.getPictureDao().readBlobChunk(parentId, offset, currentChunkSize);
                outputOs.write(chunk);

                totalBytes -= currentChunkSize;
                offset += currentChunkSize;
            } catch (Exception e) {
                FileLogger.logException(e);
                // A failed chunk ends the loop, so the caller gets only the bytes read so far
                // instead of an exception.
                break;
            }
        }

        return outputOs.toByteArray();
    }
}
