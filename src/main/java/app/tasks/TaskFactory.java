package app.tasks;

import app.cloudant.query.TaskState;
import dhq__.store.DocumentBodies;

/**
 * Factory para crear estados de tareas.
 */
public abstract class TaskFactory {

    /**
     * Crea un nuevo estado de tarea con los valores especificados.
     *
     * @param id ID del estado
     * @param name Nombre del estado
     * @param date Fecha del estado
     * @return Nueva instancia de TaskState
     */
    public static TaskState createState(long id, String name, long date) {
        // A new state always starts not deleted, not modified, not synced, and with an empty body.
        TaskState state = new TaskState();
        state.id = id;
        state.name = name;
        state.date = date;
        state.deleted = false;
        state.modified = false;
        state.body = DocumentBodies.EMPTY;
        state.synced = false;
        return state;
    }
}
