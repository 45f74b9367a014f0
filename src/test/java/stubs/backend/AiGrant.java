package stubs.backend;

/** Test only: gives a stand-in account a running trial, as the stand-in's trial route would. */
public final class AiGrant {
    private AiGrant() {
    }

    public static void trial(Store store, Store.User user) {
        CoachRoutes.Ai a = CoachRoutes.data(store).ai.computeIfAbsent(user.id, k -> new CoachRoutes.Ai());
        a.trialUsed = true;
        a.trialEndsAt = System.currentTimeMillis() + CoachRoutes.DAY_MS;
        user.aiEnabled = true;
    }
}
