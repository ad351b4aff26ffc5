/*
 * Holds one project: its photo's path and pixel size, plus the video duration in milliseconds and
 * the output resolution chosen for it, under a random id. The same JSON text is used for storage
 * in ProjectRepository and for passing the project in a Parcel, so both routes carry exactly the
 * id, name, path, sizes, duration and resolution. The decoded photo is not serialized: after
 * fromJson or unparceling, load must run before getPhoto returns anything.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ProjectConfig implements Parcelable
{
    public static final Creator<ProjectConfig> CREATOR = new Creator<ProjectConfig>()
    {
        @Override
        public ProjectConfig createFromParcel(Parcel source)
        {
            // The parcel holds only the JSON string written by writeToParcel.
            return fromJson(source.readString());
        }

        @Override
        public ProjectConfig[] newArray(int size)
        {
            return new ProjectConfig[size];
        }
    };

    /**
     * Every new instance gets a fresh UUID; fromJson replaces it with the stored one, so a project
     * keeps its repository key.
     */
    private String id = UUID.randomUUID().toString();
    private String name, photoPath;
    private int width, height, duration, resolution;
    private Bitmap photo;

    public ProjectConfig(String name, String photoPath, int width, int height)
    {
        this.name = name;
        this.photoPath = photoPath;
        this.width = width;
        this.height = height;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getResolution()
    {
        return resolution;
    }

    public void setResolution(int resolution)
    {
        this.resolution = resolution;
    }

    // The photo read by load(), or null when it could not be read.
    public Bitmap getPhoto()
    {
        return photo;
    }

    public void load(Context context, ProjectRepository repository)
    {
        // decodeFile yields null when the file is missing or not an image, and that null reaches
        // VideoExporter, which then fails with a message.
        photo = BitmapFactory.decodeFile(photoPath);
    }

    public void save(ProjectRepository repository)
    {
        repository.save(this);
    }

    public String toJson()
    {
        try
        {
            return new JSONObject().put("id", id).put("name", name).put("photoPath", photoPath)
                    .put("width", width).put("height", height).put("duration", duration)
                    .put("resolution", resolution).toString();
        }
        catch (JSONException e)
        {
            // Wraps the checked JSONException in an unchecked one so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static ProjectConfig fromJson(String json)
    {
        try
        {
            JSONObject object = new JSONObject(json);
            // A missing key or a value of the wrong type throws JSONException, surfaced as
            // IllegalStateException.
            ProjectConfig project = new ProjectConfig(object.getString("name"), object.getString("photoPath"),
                    object.getInt("width"), object.getInt("height"));
            project.id = object.getString("id");
            project.duration = object.getInt("duration");
            project.resolution = object.getInt("resolution");
            return project;
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(toJson());
    }
}
