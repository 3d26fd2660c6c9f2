package backend;

/** The stand-in server's shop paths: goods, sale events, leading series, group buys, make-up goods and wishes (see StandInBackend). */
class ShopRoutes {
    private final StandInBackend backend;

    ShopRoutes(StandInBackend backend) {
        this.backend = backend;
    }
}
