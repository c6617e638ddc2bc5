// Plain stand-in for the outside SMS billing SDK (one payment), which no registry serves: it sends nothing and answers unpaid
public final class Battle {

    /**
     * Set only by a test's own call, to make the next payments answer paid.
     * Nothing in the game sets it, so every purchase fails and grants nothing.
     */
    static boolean answerPaidForTest;

    /** True once the answer has come. */
    public boolean ready;
    /** The amount paid: 0 = unpaid, else the cost. */
    public int reward;

    private final int cost;

    public Battle(Settings settings, int cost) {
        this.cost = cost;
    }

    /** Answers at once: unpaid, unless a test asked for paid. */
    public void begin() {
        reward = answerPaidForTest ? cost : 0;
        ready = true;
    }
}
