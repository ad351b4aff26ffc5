/*
 * Keeps each project as JSON in one private shared preferences file, keyed by project id; one
 * shared instance serves all callers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.Obsavio.VirtualMotionPic_PhotoMotion.R;

public class ProjectRepository
{
    private static ProjectRepository instance;

    private Context context;

    // The context may not be attached yet: it is only used when a project is read or stored.
    public static ProjectRepository getInstance(Context context)
    {
        if (instance == null) instance = new ProjectRepository();
        // Each call rebinds the context, so the most recent caller's context is used for every
        // later read and write.
        instance.context = context;
        return instance;
    }

    public ProjectConfig find(String id)
    {
        String json = preferences().getString(id, null);
        return json == null ? null : ProjectConfig.fromJson(json);
    }

    public void save(ProjectConfig project)
    {
        // apply updates the in-memory preferences at once, so an immediate find sees the project.
        preferences().edit().putString(project.getId(), project.toJson()).apply();
    }

    private SharedPreferences preferences()
    {
        return context.getSharedPreferences(context.getString(R.string.project_folder), Context.MODE_PRIVATE);
    }
}
