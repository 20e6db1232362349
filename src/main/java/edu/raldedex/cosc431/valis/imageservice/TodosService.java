package edu.raldedex.cosc431.valis.imageservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodosService {
    /**
     * Base sleep in milliseconds for the generator thread, chosen through the speed passed to
     * getInstance; a random extra below 20 seconds is added to it.
     */
    public static int SLOW = 120000;
    public static int MEDIUM = 30000;
    public static int FAST = 10000;

    private boolean running;
    /**
     * Read cursor for nextTodo, which wraps it back to 0 at the end of the list.
     */
    private int currentIndex = 0;
    private int speed;
    private Thread thread;

    private static TodosService ourInstance;
    private static SimpleDateFormat sdf;
    static {
        // The pattern has no zone, so dates are formatted and parsed in the JVM's default time
        // zone.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * The speed only takes effect on the first call, which also starts the generator thread; later
     * calls ignore it.
     */
    public static TodosService getInstance(int speed) {
        if(ourInstance == null) {
            ourInstance = new TodosService(speed);
            ourInstance.start();
        }
        return ourInstance;
    }



    private List<Todo> todos;
    private static int count = 0;
    private static Random random = new Random();
    private TodosService(int speed) {
        this.speed = speed;
        todos = new ArrayList<>();
        for(int i = 0; i < 10; i++) {
            Todo todo = new Todo("Todo" + i, "This is todo " + i + "'s content");
            // Seeds 0, 3, 6 and 9 start completed.
            todo.completed = i % 3 == 0;
            todo.lastModified = new Date();
            todo.id = UUID.randomUUID();
            todos.add(todo);
        }
    }

    private void start() {
        if(thread == null) {
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(running) {
                        try {
                            // With MEDIUM the sleep is normally 30000 plus 0 to 19999 ms, so
                            // between 30 and just under 50 seconds.
                            Thread.sleep(Math.abs(random.nextInt()) % 20000 + speed);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop for good; start will not make a new
                            // thread because thread is still set.
                            running = false;
                            return;
                        }
                        // Locks the monitor that the synchronized methods use, so an append cannot
                        // happen while getTodos or putTodos is iterating the list.
                        synchronized (ourInstance) {
                            todos.add(new Todo("Todo " + count, "This is the content for Todos #" + count));
                        }
                        count++;
                    }
                }
            });
            thread.start();
        }
    }

    public synchronized String getTodos(String since) {
        if(since == null) {
            // A missing or unparseable timestamp gives an empty array, not an error.
            return "[]";
        }
        Date sinceDate;
        try {
            sinceDate = sdf.parse(since);
        } catch (ParseException e) {
            return "[]";
        }

        JSONArray arr = new JSONArray();
        for(Todo todo : todos) {
            if(todo.lastModified.after(sinceDate)) {
                arr.put(toJSON(todo));
            }
        }
        return arr.toString();
    }

    public synchronized String getTodos() {
        JSONArray arr = new JSONArray();
        for(Todo todo : todos) {
            arr.put(toJSON(todo));
        }
        return arr.toString();
    }

    public synchronized void putTodos(String jsonArray) {
        try {
            JSONArray json = new JSONArray(jsonArray);
            for(int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Todo todo = new Todo(obj.getString("title"), obj.getString("content"));
                todo.completed = obj.getBoolean("completed");
                todo.createdAt = sdf.parse(obj.getString("createdAt"));
                todo.lastModified = sdf.parse(obj.getString("lastModified"));
                String id = obj.optString("id");
                if(id.equals("")) {
                    // no ID, so create a new ID
                    todo.id = UUID.randomUUID();
                    todos.add(todo);
                } else {
                    boolean found = false;
                    for(Todo other : todos) {
                        if(other.id.toString().equals(id)) {
                            found = true;
                            other.lastModified = todo.lastModified;
                            other.completed = todo.completed;
                            other.title = todo.title;
                            other.content = todo.content;
                        }
                    }
                    if(!found) {
                        try {
                            // keep the client's id, so its later updates find this todo
                            todo.id = UUID.fromString(id);
                        } catch (IllegalArgumentException e) {
                            // not a UUID: the todo keeps the new ID it was given
                        }
                        todos.add(todo);
                    }
                }
            }
        } catch (JSONException ex) {
            // Entries before the failing one have already been applied when this is thrown.
            throw new RuntimeException("Invalid JSON");
        } catch (ParseException e) {
            // As with invalid JSON, entries before the bad date have already been applied.
            throw new RuntimeException("Invalid Date string");
        }
    }

    private class Todo {
        UUID id;
        String title;
        String content;
        boolean completed;
        Date createdAt;
        Date lastModified;

        Todo(String t, String c) {
            this.title = t;
            this.content = c;
            // A random id is always set, so toJSON never sees a null id, even when the caller does
            // not replace it.
            this.id = UUID.randomUUID();
            this.completed = false;
            this.createdAt = new Date();
            this.lastModified = new Date();
        }
    }

    private synchronized String nextTodo() {
        // Assumes the list is not empty; with ten items, reading index 9 resets the cursor to 0,
        // and a longer list just extends the cycle.
        Todo todo = todos.get(currentIndex++);
        if(currentIndex == todos.size()) {
            currentIndex = 0;
        }
        JSONObject obj = toJSON(todo);
        // toJSON returns null when a put fails, and that null is passed on to the caller.
        if(obj != null) {
            return obj.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns null if a put fails, so callers must check.
     */
    private JSONObject toJSON(Todo todo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", todo.id.toString());
            obj.put("title", todo.title);
            obj.put("content", todo.content);
            obj.put("completed", todo.completed);
            obj.put("lastModified", sdf.format(todo.lastModified));
            obj.put("createdAt", sdf.format(todo.createdAt));
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
