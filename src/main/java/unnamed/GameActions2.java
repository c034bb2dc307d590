package unnamed;

public class GameActions2 {
    public static class Starts {
        /**
         * Assigned once, when Starts is first initialized.
         */
        public static final int START_GAME = IdGenerator.nextId();
    }
}
