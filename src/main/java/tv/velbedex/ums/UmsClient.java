/*
 * Runs one messaging session over a UmsConnection and reports its life to StateListeners. The
 * constructor points the transport at a URL built from a request id. onOpen installs a fresh
 * ConnectionListener and opens the socket; once the transport hands over a connection handle, the
 * listener sends Connect and then reports onReady. Pings get a Pong and rejects end the session. A
 * cluster reject records a redirect host that the following socket close reconnects to. Module
 * updates go to registered ModuleCallbacks unless they carry a reject that no resolver accepts.
 * The connection, the redirect host and the handler map change only in code synchronized on the
 * client.
 */
package tv.velbedex.ums;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Verify;
import com.google.common.base.VerifyException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.shadow.org.joda.time.LocalDate;

public class UmsClient {

    private static final Logger log = LoggerFactory.getLogger(UmsClient.class);
    /**
     * Sent as the last Connect field and passed to onReady as the reconnect flag. onClose clears
     * it and onReconnect sets it just before reopening.
     */
    private boolean started;
    @Nullable
    private UmsConnectionHandle connection;
    @Nullable
    private ConnectionListener connectionListener;
    /**
     * Callbacks per module type in registration order; adding the same callback twice makes it
     * fire twice.
     */
    private final Map<ModuleInfoType<?>, List<ModuleCallback<?>>> moduleHandlers;
    @Nullable
    private String userId;
    @Nullable
    private LocalDate currentDate;
    /**
     * Non-null only between a cluster reject and the next onOpen. While set, a socket close
     * reconnects to this host instead of reporting a disconnect.
     */
    @Nullable
    private String redirectHost;
    @Nullable
    private String userName;
    @Nullable
    private String deviceToken;

    /**
     * A concurrent set, so adding a listener while another thread iterates does not throw. A null
     * listener is rejected by the backing ConcurrentHashMap with NullPointerException.
     */
    protected final Set<StateListener> listeners;

    private final RequestIdBuilder requestIdBuilder;

    private final UmsConnection transport;
    private final ContentDescriptor contentDescriptor;
    private final UmsConfig config;
    /**
     * Looked up by the reject's exact runtime class, so a subclass of a registered reject type
     * finds no resolver.
     */
    private final Map<Class<? extends InboundUmsMessage.Reject>, RejectResolver<?>> rejectResolvers;
    // true when a resolver accepts the reject, so it does not need to be reported
    private final Predicate<InboundUmsMessage.Reject> rejectFilter;
    /**
     * False for null, since instanceof fails on null.
     */
    private final Predicate<InboundUmsMessage.ModuleInfo> rejectModulePredicate = new Predicate<InboundUmsMessage.ModuleInfo>() {
        @Override
        public final boolean apply(@Nullable InboundUmsMessage.ModuleInfo moduleInfo) {
            return moduleInfo instanceof InboundUmsMessage.RejectModule;
        }
    };
    /**
     * Absent for null and for every module that is not a RejectModule.
     */
    private final Function<InboundUmsMessage.ModuleInfo, Optional<InboundUmsMessage.Reject>> rejectExtractor = new Function<InboundUmsMessage.ModuleInfo, Optional<InboundUmsMessage.Reject>>() {
        @Override
        public final Optional<InboundUmsMessage.Reject> apply(@Nullable InboundUmsMessage.ModuleInfo moduleInfo) {
            if (moduleInfo instanceof InboundUmsMessage.RejectModule) {
                return Optional.of(((InboundUmsMessage.RejectModule) moduleInfo).getReject());
            }
            return Optional.absent();
        }
    };

    public UmsClient(RequestIdBuilder requestIdBuilder, UmsConfig config,
                     ContentDescriptor contentDescriptor, String appId,
                     StateListener stateListener) {
        // The public path always uses a GeishaTransport built from appId.
        this(new GeishaTransport(appId), requestIdBuilder,
                config, contentDescriptor, stateListener);
    }

    private UmsClient(final UmsConnection transport, final RequestIdBuilder requestIdBuilder,
                      final UmsConfig config, final ContentDescriptor contentDescriptor,
                      StateListener stateListener) {
        moduleHandlers = new HashMap<ModuleInfoType<?>, List<ModuleCallback<?>>>();
        listeners = Collections.newSetFromMap(new ConcurrentHashMap<StateListener, Boolean>());

        rejectResolvers = new ImmutableMap.Builder<Class<? extends InboundUmsMessage.Reject>, RejectResolver<?>>()
                .put(InboundUmsMessage.AgeLock.class, new RejectResolver<InboundUmsMessage.AgeLock>() {
                    @Override
                    public final boolean matches(final InboundUmsMessage.AgeLock reject) {
                        // Without a current date an age lock is never accepted, so it stays
                        // unhandled and can end the session.
                        return currentDate != null && reject.validate(currentDate, LocalDate.now());
                    }
                })
                .build();
        rejectFilter = new Predicate<InboundUmsMessage.Reject>() {
            @Override
            public final boolean apply(@Nullable InboundUmsMessage.Reject reject) {
                if (reject == null) {
                    throw new IllegalArgumentException();
                }
                // Raw types let matches take the reject without a cast; a resolver registered
                // under a class only ever sees that exact class.
                RejectResolver resolver = rejectResolvers.get(reject.getClass());
                if (resolver == null) {
                    log.warn("Could not find resolver for {}", reject);
                    return false;
                }
                return resolver.matches(reject);
            }
        };
        this.transport = transport;
        this.requestIdBuilder = requestIdBuilder;
        this.config = config;
        this.contentDescriptor = contentDescriptor;
        this.listeners.add(stateListener);

        // The first URL comes from a request id; ConnectionListener.onReconnect builds a new one
        // the same way.
        transport.withUrl(requestIdBuilder.buildRequestId());
    }

    public final void setUserId(@Nullable final String userId) {
        this.userId = userId;
    }

    public final void setCurrentDate(@Nullable final LocalDate currentDate) {
        this.currentDate = currentDate;
    }

    public final void setUserName(@Nullable final String userName) {
        this.userName = userName;
    }


    public final void setDeviceToken(@Nullable final String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Clearing redirectHost first means a redirect is used for one reconnect only. Each call
     * creates a new ConnectionListener, so its closed flag starts false for the new connection,
     * and setListener opens a new socket.
     */
    public final synchronized void onOpen() {
        redirectHost = null;

        connectionListener = new ConnectionListener();
        transport.setListener(connectionListener);
    }

    /**
     * A second call finds no connection and does nothing more. Clearing started makes the next
     * Connect count as a first start unless onReconnect sets it again. The connection is marked
     * closed first, so the socket's end that follows is not reported as a disconnect.
     */
    public final synchronized void onClose() {
        started = false;
        if (connectionListener != null) {
            connectionListener.closed = true;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public final void onReconnect() {
        // started is set after onClose clears it, so the Connect and onReady of the new connection
        // report a reconnect. This method holds no lock itself; onClose and onOpen each take the
        // monitor separately.
        onClose();
        started = true;
        onOpen();
    }

    public final synchronized <T extends InboundUmsMessage.ModuleInfo> void addModuleHandler(
            final ModuleInfoType<T> type, final ModuleCallback<T> listener) {
        // Appends to the list for this type, creating the list on first use.
        if (moduleHandlers.containsKey(type)) {
            moduleHandlers.get(type).add(listener);
        } else {
            List<ModuleCallback<?>> moduleCallbacks = new LinkedList<ModuleCallback<?>>();
            moduleCallbacks.add(listener);
            moduleHandlers.put(type, moduleCallbacks);
        }
    }

    final synchronized boolean send(final OutboundUmsMessage message) {
        // Only a missing connection becomes false; an exception from the handle's own send
        // propagates.
        try {
            Verify.verifyNotNull(connection).send(message);
            return true;
        } catch (final VerifyException e) {
            return false;
        }
    }

    final void addListener(final StateListener stateListener) {
        listeners.add(stateListener);
    }

    private synchronized void replyToPing(final InboundUmsMessage.Ping ping) {
        // Echoes the ping's timestamp back; throws VerifyException if the connection is already
        // gone.
        Verify.verifyNotNull(connection).send(new OutboundUmsMessage.Pong(ping.timestamp));
    }

    private synchronized void handleReject(final InboundUmsMessage.Reject reject) {
        // Closing first drops the connection and marks the listener closed before listeners hear
        // onRejected. The socket's end is then not also reported as a disconnect.
        onClose();
        for (final StateListener listener : listeners) {
            listener.onRejected(reject);
        }
    }

    private synchronized void switchServer(final String name, final String host) {
        log.info("Switching UMS to {}: {}", name, host);
        // Must be set before onClose. Closing the socket leads to ConnectionListener.onClose,
        // which reconnects only when it finds a redirect host.
        redirectHost = host;
        onClose();
    }

    private synchronized <T extends InboundUmsMessage.ModuleInfo> void notifyModuleInfo(
            final ModuleInfoType<?> type, final T info) {
        if (moduleHandlers.containsKey(type)) {
            // The raw callback type lets info pass whatever the callback's declared type; a type
            // with no handlers is skipped.
            for (final ModuleCallback callback : moduleHandlers.get(type)) {
                callback.onModule(info);
            }
        }
    }

    private synchronized <T extends InboundUmsMessage.ModuleInfo> void notifyModuleClear(
            final ModuleInfoType<T> type) {
        if (moduleHandlers.containsKey(type)) {
            for (final ModuleCallback callback : moduleHandlers.get(type)) {
                callback.onClear();
            }
        }
    }

    /**
     * Keeps the rejects that no resolver accepts, in input order. An accepted AgeLock next to
     * another reject yields just the other one. A null element makes the filter throw
     * IllegalArgumentException.
     */
    private Collection<InboundUmsMessage.Reject> removeHandledRejects(final Collection<InboundUmsMessage.Reject> rejects) {
        final Collection<InboundUmsMessage.Reject> result = new LinkedList<InboundUmsMessage.Reject>();
        for (final InboundUmsMessage.Reject reject : rejects) {
            if (!rejectFilter.apply(reject)) {
                result.add(reject);
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /**
     * Copies every entry whose value is not a RejectModule into a new read-only map.
     */
    private Map<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo> removeRejectModules(final Map<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo> moduleInfo) {
        final Map<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo> result = new HashMap<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo>();

        for (final Map.Entry<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo> entry : moduleInfo
                .entrySet()) {
            if (!rejectModulePredicate.apply(entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }

        return Collections.unmodifiableMap(result);
    }

    interface RejectResolver<T extends InboundUmsMessage.Reject> {
        boolean matches(final T reject);
    }

    public interface StateListener {
        void onRejected(final InboundUmsMessage.Reject reject);

        void onReady(final boolean reconnect);

        void onDisconnected();

        void onClosed();
    }

    /**
     * Bridges transport events to the client. closed records that this connection's end was
     * already reported, a reject arrived or the client closed it, so onDisconnected and onClosed
     * fire at most once per listener.
     */
    final class ConnectionListener implements UmsConnection.Listener {
        private UmsClient client;
        private boolean closed;

        private ConnectionListener() {
            super();
            client = UmsClient.this;
        }

        @Override
        public final void onEvent(final UmsConnectionHandle connection) {
            // The handle is stored and Connect sent under the client lock. Other synchronized
            // methods therefore see either no connection or one that has already sent Connect.
            synchronized (client) {
                client.connection = connection;
                Verify.verifyNotNull(client.connection).send(
                        new OutboundUmsMessage.Connect(client.contentDescriptor, client.config, client.deviceToken, null,
                                client.userId, client.userName, client.started));
            }
        }

        @Override
        public final void onOpen() {

            // Runs without the client lock; each listener gets the started flag as its reconnect
            // argument.
            for (final StateListener listener : client.listeners) {
                listener.onReady(client.started);
            }
        }

        @Override
        public final void onClose() {
            synchronized (client) {
                // The redirect check comes before closed: a cluster reject has already set closed,
                // and the close must still reconnect to the new host.
                if (client.redirectHost != null) {
                    client.transport.withUrl(client.redirectHost);
                    client.onOpen();
                } else if (!closed) {
                    // Also stops a later onReconnect on this listener from reporting onClosed as
                    // well.
                    closed = true;

                    for (final StateListener listener : client.listeners) {
                        listener.onDisconnected();
                    }
                }
            }
        }

        @Override
        public final void onMessage(final InboundUmsMessage message) {
            // Messages of any other type match no branch and are ignored.
            if (message instanceof InboundUmsMessage.Ping) {
                client.replyToPing((InboundUmsMessage.Ping) message);
            } else if (message instanceof InboundUmsMessage.RejectBase) {
                // Set before handling, so the socket close that follows is not reported as a
                // disconnect. A RejectBase that is neither Reject nor InternalReject only sets
                // this flag.
                closed = true;
                if (message instanceof InboundUmsMessage.Reject) {
                    client.handleReject((InboundUmsMessage.Reject) message);
                } else if (message instanceof InboundUmsMessage.InternalReject) {
                    if (message instanceof InboundUmsMessage.ClusterReject) {
                        final InboundUmsMessage.ClusterReject redirect = (InboundUmsMessage.ClusterReject) message;
                        client.switchServer(redirect.name, redirect.host);
                    } else {
                        throw new UnsupportedOperationException(
                                String.format(Locale.US, "Unexpected InternalReject: %s", message));
                    }
                }
            } else if (message instanceof InboundUmsMessage.ModuleInfoUpdate) {
                final InboundUmsMessage.ModuleInfoUpdate moduleInfoUpdate = (InboundUmsMessage.ModuleInfoUpdate) message;
                // Collects, per module type, the reject carried by each RejectModule in the
                // update.
                final Map<ModuleInfoType<?>, InboundUmsMessage.Reject> rejectsByType = new HashMap<ModuleInfoType<?>, InboundUmsMessage.Reject>();
                for (final Map.Entry<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo> entry : moduleInfoUpdate.moduleInfo.entrySet()) {
                    final Optional<InboundUmsMessage.Reject> extracted = client.rejectExtractor.apply(entry.getValue());
                    Verify.verifyNotNull(extracted);
                    if (extracted.isPresent()) {
                        rejectsByType.put(entry.getKey(), extracted.get());
                    }
                }
                // Only rejects that no resolver accepts can end the session.
                final Collection<InboundUmsMessage.Reject> unhandledRejects = client.removeHandledRejects(
                        Collections.unmodifiableCollection(Collections.unmodifiableMap(rejectsByType).values()));

                if (!unhandledRejects.isEmpty()) {
                    final Set rejectTypes = client.removeRejectModules(moduleInfoUpdate.moduleInfo).keySet();
                    final Iterator<InboundUmsMessage.Reject> iterator = unhandledRejects.iterator();
                    // Of several unhandled rejects, only the first in the HashMap's iteration
                    // order is acted on. Which one wins does not follow the order of the update.
                    final InboundUmsMessage.Reject reject = iterator.next();

                    if (iterator.hasNext()) {
                        log.warn("Received several reject modules. Ignoring the following: {}", ImmutableSet.copyOf(iterator));
                    }

                    client.handleReject(reject);
                } else {
                    // Disabled types are cleared before new info is delivered. Entries whose
                    // reject a resolver accepted are still delivered, because they remain in
                    // moduleInfo.
                    for (final ModuleInfoType<?> type : moduleInfoUpdate.disabled) {
                        client.notifyModuleClear(type);
                    }

                    for (final Map.Entry<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo> entry : moduleInfoUpdate.moduleInfo.entrySet()) {
                        client.notifyModuleInfo(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        @Override
        public final void onReconnect() {
            if (!closed) {
                closed = true;

                for (final StateListener listener : client.listeners) {
                    listener.onClosed();
                }

                client.onClose();
                // Closes the client and prepares a URL from a new request id, but nothing here
                // reopens the connection. The new URL is used only when onOpen calls setListener.
                client.transport.withUrl(client.requestIdBuilder.buildRequestId());
            }
        }

        @Override
        public final void onError(final String s, final Exception e) {
            // A frame that fails to decode is only logged; the connection stays open.
            log.error("Could not decode message: {}", s, e);
        }
    }
}
