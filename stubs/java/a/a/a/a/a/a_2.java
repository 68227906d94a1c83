package a.a.a.a.a;

/**
 * Stand-in for the pop-up library's configuration: how long a pop-up stays, in milliseconds.
 */
public class a_2 {
    final int duration;

    private a_2(int duration) {
        this.duration = duration;
    }

    /** The builder. */
    public static class a_3 {
        private int duration = 3000;

        public a_3 a(int duration) {
            this.duration = duration;
            return this;
        }

        public a_2 a() {
            return new a_2(duration);
        }
    }
}
