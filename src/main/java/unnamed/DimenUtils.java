/*
 * Converts dp to pixels and deep-copies a TaskList through an in-memory Java serialization round
 * trip.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

import com.tordanix.mytasklist.bean.TaskList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sizes in pixels.
 */
public class DimenUtils {
    /** dp to whole pixels at the system density, truncated. */
    public static int dp(float dp) {
        // Uses the system display metrics, not an activity's; at density 1.5, dp(5) is 7.5 pixels
        // and comes back as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** A deep copy of the list, its groups and tasks, made by serializing it. */
    public static TaskList copy(TaskList source) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Every object reachable from the list must be Serializable, or writeObject throws
            // NotSerializableException. The try block closes the stream, which flushes it before
            // the bytes are read.
            out.writeObject(source);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (TaskList) in.readObject();
        }
    }
}
