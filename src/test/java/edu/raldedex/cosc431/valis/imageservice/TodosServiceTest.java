package edu.raldedex.cosc431.valis.imageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodosServiceTest {

    /**
     * Matches the shape sdf produces: a four-digit year, two-digit date and time fields, and three
     * millisecond digits.
     */
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    // Only the first call's speed counts: 0 ms plus up to 20 s between background todos.
    private final TodosService service = TodosService.getInstance(0);

    @Test
    public void backgroundThreadAddsTodos() throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!service.getTodos().contains("\"title\":\"Todo 0\"")) {
            assertTrue("no background todo within 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    @Test
    public void startsWithTenTodosEveryThirdCompleted() throws Exception {
        // This relies on the seeds being the first ten entries. Every third one, 0, 3, 6 and 9, is
        // completed, and each id has 36 characters, the length of a UUID string.
        JSONArray todos = new JSONArray(service.getTodos());
        for (int i = 0; i < 10; i++) {
            JSONObject todo = todos.getJSONObject(i);
            assertEquals("Todo" + i, todo.getString("title"));
            assertEquals("This is todo " + i + "'s content", todo.getString("content"));
            assertEquals(i % 3 == 0, todo.getBoolean("completed"));
            assertEquals(36, todo.getString("id").length());
            assertTrue(todo.getString("lastModified").matches(DATE));
            assertTrue(todo.getString("createdAt").matches(DATE));
        }
    }

    @Test
    public void getTodosSinceGivesOnlyThoseModifiedAfter() throws Exception {
        long now = System.currentTimeMillis();
        String since = sdf.format(new Date(now + 3600000));
        service.putTodos(todo(null, "Later", sdf.format(new Date(now + 7200000))));

        JSONArray later = new JSONArray(service.getTodos(since));
        assertEquals(1, later.length());
        assertEquals("Later", later.getJSONObject(0).getString("title"));

        // A null or unparseable since gives an empty array rather than an exception.
        assertEquals("[]", service.getTodos(null));
        assertEquals("[]", service.getTodos("yesterday"));
    }

    @Test
    public void putTodosAddsNewAndUpdatesNamed() throws Exception {
        // No id is sent, so the service assigns one, and the loop finds it by title. If the title
        // is not found, id stays null and the next line throws.
        service.putTodos(todo(null, "Brand new", sdf.format(new Date())));
        JSONArray todos = new JSONArray(service.getTodos());
        String id = null;
        for (int i = 0; i < todos.length(); i++) {
            if (todos.getJSONObject(i).getString("title").equals("Brand new")) {
                id = todos.getJSONObject(i).getString("id");
            }
        }
        assertEquals(36, id.length());

        service.putTodos(todo(id, "Renamed", sdf.format(new Date())));
        String after = service.getTodos();
        assertFalse(after.contains("\"title\":\"Brand new\""));
        // This also relies on id being serialised before title.
        assertTrue(after.contains("{\"id\":\"" + id + "\",\"title\":\"Renamed\""));
    }

    @Test
    public void putTodosKeepsAnIdTheServiceDoesNotKnowYet() throws Exception {
        String id = UUID.randomUUID().toString();
        service.putTodos(todo(id, "Made offline", sdf.format(new Date())));
        service.putTodos(todo(id, "Made offline, edited", sdf.format(new Date())));
        String after = service.getTodos();
        assertEquals(after.indexOf(id), after.lastIndexOf(id));
        assertTrue(after.contains("{\"id\":\"" + id + "\",\"title\":\"Made offline, edited\""));
    }

    @Test
    public void readsAndPutsWaitWhileTheBackgroundThreadAdds() throws Exception {
        String put = todo(null, "Waited", sdf.format(new Date()));
        Thread[] callers = {
                new Thread(() -> service.getTodos()),
                new Thread(() -> service.getTodos(sdf.format(new Date()))),
                new Thread(() -> service.putTodos(put))};
        // While this thread holds the monitor, each caller must still be blocked after 300 ms;
        // once it is released, all three are joined so they finish.
        synchronized (service) { // the lock the background thread adds a todo under
            for (Thread caller : callers) {
                caller.start();
                caller.join(300);
                assertTrue(caller.isAlive());
            }
        }
        for (Thread caller : callers) {
            caller.join();
        }
    }

    @Test
    public void putTodosRejectsBadJsonAndBadDate() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.putTodos("not json"));
        assertEquals("Invalid JSON", e.getMessage());
        // A date not in the expected pattern is rejected even though the JSON itself is valid.
        e = assertThrows(RuntimeException.class, () -> service.putTodos(todo(null, "Bad", "16/12/2026")));
        assertEquals("Invalid Date string", e.getMessage());
    }

    private static String todo(String id, String title, String date) throws Exception {
        JSONObject obj = new JSONObject()
                .put("title", title)
                .put("content", title + " content")
                .put("completed", true)
                .put("createdAt", date)
                .put("lastModified", date);
        if (id != null) {
            obj.put("id", id);
        }
        return new JSONArray().put(obj).toString();
    }
}
