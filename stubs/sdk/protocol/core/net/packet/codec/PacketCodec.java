/* Stand-in for the Getui SDK's packet codec of the push connection (no push server here). */
package sdk.protocol.core.net.packet.codec;

public class PacketCodec {
}
