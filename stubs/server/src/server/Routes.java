// Backend stand-in (stubs/server): one area's endpoints. Every class in package server.routes that
// implements this is found on the class path and registered when the server starts or is reset.
package server;

public interface Routes {
    void register(Router r);
}
