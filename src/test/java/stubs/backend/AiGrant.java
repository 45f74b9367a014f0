package stubs.backend;

/** Test only: gives a stand-in account a running trial or an own key, as the stand-in's routes would. */
public final class AiGrant {
    private AiGrant() {
    }

    public static void trial(Store store, Store.User user) {
        CoachRoutes.Ai a = CoachRoutes.data(store).ai.computeIfAbsent(user.id, k -> new CoachRoutes.Ai());
        a.trialUsed = true;
        a.trialEndsAt = System.currentTimeMillis() + CoachRoutes.DAY_MS;
        user.aiEnabled = true;
    }

    /** The account's one trial, used and ended. */
    public static void trialEnded(Store store, Store.User user) {
        trial(store, user);
        CoachRoutes.data(store).ai.get(user.id).trialEndsAt = System.currentTimeMillis() - 1;
        user.aiEnabled = false;
    }

    /** A plan given by an admin's approval, with this much of its allowance used. */
    public static void plan(Store store, Store.User user, double usedUsd) {
        CoachRoutes.Ai a = CoachRoutes.data(store).ai.computeIfAbsent(user.id, k -> new CoachRoutes.Ai());
        a.planEndsAt = System.currentTimeMillis() + 30 * CoachRoutes.DAY_MS;
        a.usedUsd = usedUsd;
        user.aiEnabled = true;
    }

    /** A waiting request for the plan, as the stand-in's request route stores it. */
    public static void request(Store store, Store.User user, String message) {
        CoachRoutes.Ai a = CoachRoutes.data(store).ai.computeIfAbsent(user.id, k -> new CoachRoutes.Ai());
        a.request = "PENDING";
        a.requestMessage = message;
    }

    /** The account's plan request state (PENDING, DECLINED or null). */
    public static String requestOf(Store store, Store.User user) {
        return CoachRoutes.data(store).ai.get(user.id).request;
    }

    /** An own provider key on the account, as the stand-in's key route stores it. */
    public static void key(Store store, Store.User user, String provider) {
        CoachRoutes.data(store).ai.computeIfAbsent(user.id, k -> new CoachRoutes.Ai()).keys.put(provider, "…test");
        user.aiEnabled = true;
    }
}
