package unnamed;

/** What the task editor's view holder binds to: the editor, as the thing whose views and values it fills. */
public interface EditorResult {
}
