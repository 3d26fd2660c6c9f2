package backend;

/** The stand-in server's note paths: feed, notes, comments, likes, search, tags, brands, regions and collections (see StandInBackend). */
class NoteRoutes {
    private final StandInBackend backend;

    NoteRoutes(StandInBackend backend) {
        this.backend = backend;
    }
}
