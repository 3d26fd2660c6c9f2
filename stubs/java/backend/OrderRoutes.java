package backend;

/** The stand-in server's order paths: cart, orders, group orders, coupons, addresses and payment (see StandInBackend). */
class OrderRoutes {
    private final StandInBackend backend;

    OrderRoutes(StandInBackend backend) {
        this.backend = backend;
    }
}
