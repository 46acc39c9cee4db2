package live.document.sample;

import live.document.sample.db.Db;

public class Worker {
    public void run() {
    }

    /**
     * Its anonymous class is named Worker$run$1, as some compilers name a class made inside run.
     */
    class run {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Db.execute("delete from jobs");
            }
        };
    }
}
