// Backend stand-in (stubs/server): one endpoint. It answers through the Req it is given.
package server;

public interface Handler {
    void handle(Req q) throws Exception;
}
