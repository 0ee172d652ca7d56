// Adapter: rx.Scheduler under its short name, handing its workers to a real scheduler.
package rx;

public class h_2 extends Scheduler {
    private final Scheduler scheduler;

    public h_2(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Worker createWorker() {
        return scheduler.createWorker();
    }
}
