package de.keyboardsurfer.android.widget.crouton;

/**
 * Stand-in for Crouton's configuration: how long a crouton stays, in milliseconds.
 */
public class Configuration {
    final int duration;

    private Configuration(int duration) {
        this.duration = duration;
    }

    public static class Builder {
        private int duration = 3000;

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Configuration build() {
            return new Configuration(duration);
        }
    }
}
