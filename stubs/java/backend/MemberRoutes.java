package backend;

/** The stand-in server's member paths: login, profiles, follows, friends, gifts, chat and notices (see StandInBackend). */
class MemberRoutes {
    private final StandInBackend backend;

    MemberRoutes(StandInBackend backend) {
        this.backend = backend;
    }
}
