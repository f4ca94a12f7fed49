package e.b.d.z;

import io.opencensus.internal.Utils;
import io.opencensus.trace.BaseMessageEvent;
import io.opencensus.trace.MessageEvent;
import io.opencensus.trace.NetworkEvent;

/**
 * Helper class to convert between {@link BaseMessageEvent} subtypes.
 */
public final class a {

  /** Converts the specified base event into a {@link MessageEvent}. */
  public static MessageEvent asMessageEvent(BaseMessageEvent event) {
    // A null event is rejected here, before any cast is tried.
    Utils.checkNotNull(event, "event");
    if (event instanceof MessageEvent) {
      return (MessageEvent) event;
    }
    // Any event that is not a MessageEvent is assumed to be a NetworkEvent; any other subtype
    // throws ClassCastException.
    NetworkEvent networkEvent = (NetworkEvent) event;
    // Only RECV maps to RECEIVED; every other network type becomes SENT. Message id and both sizes
    // carry over.
    MessageEvent.Builder messageEventBuilder =
        MessageEvent.builder(
            networkEvent.getType() == NetworkEvent.Type.RECV
                ? MessageEvent.Type.RECEIVED
                : MessageEvent.Type.SENT,
            networkEvent.getMessageId());
    messageEventBuilder.setUncompressedMessageSize(networkEvent.getUncompressedMessageSize());
    messageEventBuilder.setCompressedMessageSize(networkEvent.getCompressedMessageSize());
    return messageEventBuilder.build();
  }

  /** Converts the specified base event into a {@link NetworkEvent}. */
  public static NetworkEvent asNetworkEvent(BaseMessageEvent event) {
    Utils.checkNotNull(event, "event");
    if (event instanceof NetworkEvent) {
      return (NetworkEvent) event;
    }
    MessageEvent messageEvent = (MessageEvent) event;
    // Only RECEIVED maps to RECV; every other message type becomes SENT.
    NetworkEvent.Builder networkEventBuilder =
        NetworkEvent.builder(
            messageEvent.getType() == MessageEvent.Type.RECEIVED
                ? NetworkEvent.Type.RECV
                : NetworkEvent.Type.SENT,
            messageEvent.getMessageId());
    networkEventBuilder.setUncompressedMessageSize(messageEvent.getUncompressedMessageSize());
    networkEventBuilder.setCompressedMessageSize(messageEvent.getCompressedMessageSize());
    return networkEventBuilder.build();
  }
}
