/*
 * Serves two roles that share the same untyped fields: a Tars-style packet codec and an HTTP
 * request driver. The no-argument constructor sets up the packet role. In that role encodeDetail
 * stores serialized values under the key "detail", encodeRequest writes them into a
 * length-prefixed envelope, decodeResponse reads such an envelope back, and getDetail decodes and
 * caches the stored bytes. The other constructors set up the HTTP role: the four-argument one
 * stores config, dao, endpoint and profile, and initProtocol then builds a second instance that
 * holds the endpoint, session and transaction. That inner instance runs post, which picks a server
 * through selectEndpoint, sends it through sendRequest and reports failures through
 * failWithCallback.
 */
package tars.request;

import A0.r_2;

import M1.v_2;

import f0.g0_2;
import f0.o_2;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import n3.J_2;
import n3.K_2;
import n3.O_2;
import n3.S_2;

import org.json.JSONObject;

import q3.t_2;

public final class TarsRequest {
    /**
     * Built by decodeResponse on its first version-3 decode and then shared by every instance; its
     * single entry maps an empty string to an empty byte array and is passed to g0_2.m as the map
     * argument.
     */
    public static HashMap sDetailCache;
    /**
     * Same as sDetailCache for the other versions, one level deeper: an empty string maps to a map
     * of an empty string to an empty byte array.
     */
    public static HashMap sDetailMapCache;
    /**
     * Packet role: the version-3 map of name to bytes, null until decodeResponse fills it, and its
     * null or non-null state picks the path in encodeDetail, encodeRequest and getDetail. Outer
     * HTTP role: the fixed endpoint string. Inner request: the r_2 session.
     */
    public Object responseMap;
    /**
     * Packet role: name mapped to a map of type signature to bytes. HTTP roles: the K1.b_2 request
     * config.
     */
    public Object encodedDetails;
    /**
     * Packet role: decoded values cached under "detail". Outer HTTP role: the T0.d_2 profile.
     * Inner request: the Q3.r_2 transaction.
     */
    public Object decodedDetails;
    /**
     * Packet role: an empty HashMap. Outer HTTP role: the K2.e_2 dao. Inner request: the a3.d_2
     * config that selectEndpoint and post read.
     */
    public Object cachedDetails;
    /**
     * Packet role: the O_2 header. Outer HTTP role: the inner request built by initProtocol. Inner
     * request: the V2.b_2 created by post.
     */
    public Object protocol;
    /**
     * Packet role: the g0_2 reader reused by getDetail. Outer HTTP role: the string composed in
     * the four-argument constructor. Inner request: the endpoint last passed to sendRequest.
     */
    public Object codec;
    /**
     * Packet role: the charset name used by every reader and writer. HTTP roles: the selected
     * endpoint object built by initProtocol.
     */
    public Object encoding;

    /**
     * Sets up the packet role: a GBK reader in codec, empty detail maps, and a null responseMap so
     * the version-2 paths run. It also builds an O_2 header whose a is 2, which encodeRequest
     * treats as requiring servant and function names.
     */
    public TarsRequest() {
        this.encodedDetails = new HashMap<>();
        new HashMap<>();
        this.cachedDetails = new HashMap<>();
        this.encoding = "GBK";
        this.responseMap = null;
        this.decodedDetails = new HashMap<>();
        g0_2 input = new g0_2(3, false);
        input.c_2 = "GBK";
        this.codec = input;
        O_2 packet = new O_2();
        packet.b = 0;
        packet.c = 0;
        packet.d = 0;
        packet.f = null;
        packet.g = null;
        packet.i = 0;
        this.protocol = packet;
        packet.a = 2;
    }

    /**
     * Builds the HTTP role from defaults: a config from new K1.b_2(3).a(), a fresh K2.e_2 and no
     * fixed endpoint, then defers to the five-argument form.
     */
    public TarsRequest(List serverList, T0.d_2 requestProfile) {
        this(new K1.b_2(3).a(), new K2.e_2(), serverList, null, requestProfile);
    }

    /**
     * Stores the basic state through the four-argument constructor, then gives one a3.d_2 the
     * server list via O2.f_2.b and passes that same object to initProtocol as both configs.
     */
    public TarsRequest(K1.b_2 config, K2.e_2 dao, List serverList, String fixedEndpoint, T0.d_2 requestProfile) {
        this(config, dao, null, requestProfile);
        a3.d_2 httpConfig = new a3.d_2(config);
        httpConfig.c(O2.f_2.b(null, serverList, null, fixedEndpoint));
        this.initProtocol(httpConfig, httpConfig);
    }

    /**
     * Like the five-argument form but takes two prepared configs; the second becomes the inner
     * request's config, which selectEndpoint and post read.
     */
    public TarsRequest(K1.b_2 config, K2.e_2 dao, a3.d_2 httpConfig, a3.d_2 httpConfigCache, String fixedEndpoint, T0.d_2 requestProfile) {
        this(config, dao, fixedEndpoint, requestProfile);
        this.initProtocol(httpConfig, httpConfigCache);
    }

    /**
     * Stores config, dao, endpoint and profile in the fields initProtocol later reads, and puts
     * into codec a string built from S2.c.c's b value and the trimmed profile value.
     */
    public TarsRequest(K1.b_2 config, K2.e_2 dao, String fixedEndpoint, T0.d_2 requestProfile) {
        this.encodedDetails = config;
        this.cachedDetails = dao;
        this.responseMap = fixedEndpoint;
        this.decodedDetails = requestProfile;

        // A null c_2 counts as empty, so the composed string ends in "; )".
        String userProfile = requestProfile.c_2 == null ? "" : requestProfile.c_2;
        S2.c buildInfo = S2.c.c;

        String cleaned = userProfile.trim();
        // Trimmed values are capped at 16 characters: a 20-character value keeps its first 16, and
        // values of 16 or fewer pass through whole, since a 16-character value is cut to itself.
        if (cleaned.length() > 15) {
            cleaned = cleaned.substring(0, Math.min(16, cleaned.length()));
        }

        String composed = buildInfo.b + "; " + cleaned + ")";
        // getBytes with ISO-8859-1 replaces characters outside that charset with '?', so the
        // stored string never carries non-Latin-1 text. The bytes are decoded back with the
        // same charset.
        this.codec = new String(composed.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("ISO-8859-1"));
    }

    /**
     * Serializes value at tag 0 with the current charset and stores the bytes under "detail". With
     * a version-3 responseMap the bytes go in directly; otherwise they are wrapped in a one-entry
     * map keyed by a type signature. Either way the cached decoded "detail" is dropped so that
     * getDetail decodes the new bytes.
     */
    public void encodeDetail(J_2 value) {
        int n = 0;
        // In the packet role, responseMap becomes non-null when decodeResponse reads a version-3
        // packet, so this branch replaces that map's entry.
        if ((HashMap) this.responseMap != null) {
            if ((Object) value instanceof Set) {
                throw new IllegalArgumentException("can not support Set");
            }

            o_2 output = new o_2((byte) 0, 4);
            output.c = (String) this.encoding;
            output.d(0, value);

            ByteBuffer buffer = (ByteBuffer) output.b;
            byte[] bytes = S_2.a(buffer);
            ((HashMap) this.responseMap).put("detail", bytes);
            ((HashMap) this.decodedDetails).remove("detail");
            return;
        }

        if ((Object) value instanceof Set) {
            throw new IllegalArgumentException("can not support Set");
        }

        o_2 output = new o_2((byte) 0, 4);
        output.c = (String) this.encoding;
        output.d(0, value);

        byte[] bytes = S_2.a((ByteBuffer) output.b);
        HashMap map = new HashMap(1);
        ArrayList elements = new ArrayList(1);
        // current starts at value and n stays 0 during the walk, so each container is probed only
        // through its first element.
        Object current = value;

        // Walk nested containers to collect the type names of the value
        while (true) {
            // Only byte arrays are accepted; a non-empty one is recorded as a list and the walk
            // continues with its first element, a Byte, while an empty one adds "Array" and "?".
            if (current.getClass().isArray()) {
                if (!current.getClass().getComponentType().toString().equals("byte")) {
                    throw new IllegalArgumentException("only byte[] is supported");
                }
                if (Array.getLength(current) > 0) {
                    elements.add("java.util.List");
                    current = Array.get(current, n);
                    continue;
                }
                elements.add("Array");
                elements.add("?");
            } else {
                if (current instanceof Array) {
                    throw new IllegalArgumentException("can not support Array, please use List");
                }
                // A non-empty list is recorded and the walk continues with its first element; an
                // empty one adds "?" and stops.
                if (current instanceof List) {
                    elements.add("java.util.List");
                    List list = (List) current;
                    if (list.size() > 0) {
                        current = list.get(n);
                        continue;
                    }
                    elements.add("?");
                } else if (current instanceof Map) {
                    elements.add("java.util.Map");
                    Map<?, ?> mapValue = (Map<?, ?>) current;
                    if (mapValue.size() > 0) {
                        Object keyObj = mapValue.keySet().iterator().next();
                        current = mapValue.get(keyObj);
                        elements.add(keyObj.getClass().getName());
                        continue;
                    }
                    elements.add("?");
                    elements.add("?");
                } else {
                    // A non-container ends the walk with its own class name, which the next loop
                    // converts if it is a known boxed or primitive type and otherwise keeps as is.
                    elements.add(current.getClass().getName());
                }
            }
            break;
        }

        StringBuffer sb = new StringBuffer();

        // Converts Java names to Tars names: Integer to int32, Boolean to bool, Byte to char, Long
        // to int64, String to string, List to list and Map to map, with double, float and short
        // lower-cased; Character is rejected.
        for (n = 0; n < elements.size(); ++n) {
            String element = (String) elements.get(n);
            int idx = n;
            if (element.equals("java.lang.Integer") || element.equals("int")) {
                element = "int32";
            } else if (!element.equals("java.lang.Boolean") && !element.equals("boolean")) {
                if (!element.equals("java.lang.Byte") && !element.equals("byte")) {
                    if (!element.equals("java.lang.Double") && !element.equals("double")) {
                        if (!element.equals("java.lang.Float") && !element.equals("float")) {
                            if (!element.equals("java.lang.Long") && !element.equals("long")) {
                                if (!element.equals("java.lang.Short") && !element.equals("short")) {
                                    if (element.equals("java.lang.Character")) {
                                        throw new IllegalArgumentException("can not support java.lang.Character");
                                    }
                                    if (element.equals("java.lang.String")) {
                                        element = "string";
                                    } else if (element.equals("java.util.List")) {
                                        element = "list";
                                    } else if (element.equals("java.util.Map")) {
                                        element = "map";
                                    }
                                } else {
                                    element = "short";
                                }
                            } else {
                                element = "int64";
                            }
                        } else {
                            element = "float";
                        }
                    } else {
                        element = "double";
                    }
                } else {
                    element = "char";
                }
            } else {
                element = "bool";
            }

            elements.set(idx, element);
        }

        // Reversing puts the innermost name first, so each container can wrap the names before it,
        // and the second reverse restores outer-to-inner order. For a List of one Integer: [list,
        // int32] becomes [int32, list], then [<int32>, list], then list<int32>.
        Collections.reverse(elements);

        for (n = 0; n < elements.size(); ++n) {
            String element = (String) elements.get(n);
            if (element.equals("list")) {
                elements.set(n - 1, "<" + (String) elements.get(n - 1));
                elements.set(0, (String) elements.get(0) + ">");
            } else if (element.equals("map")) {
                elements.set(n - 1, "<" + (String) elements.get(n - 1) + ",");
                elements.set(0, (String) elements.get(0) + ">");
            } else if (element.equals("Array")) {
                elements.set(n - 1, "<" + (String) elements.get(n - 1));
                elements.set(0, (String) elements.get(0) + ">");
            }
        }

        Collections.reverse(elements);

        for (String part : (ArrayList<String>) elements) {
            sb.append(part);
        }

        // encodedDetails now maps "detail" to a one-entry map from signature to bytes, the layout
        // getDetail reads back and encodeRequest serializes.
        map.put(sb.toString(), bytes);
        ((HashMap) this.decodedDetails).remove("detail");
        ((HashMap) this.encodedDetails).put("detail", map);
    }

    /**
     * Reads a packet laid out the way encodeRequest writes it: a 4-byte length, then the O_2
     * envelope, whose body in h is decoded as a second structure. The header's a picks the body's
     * shape. A value of 3 gives a flat name-to-bytes map in responseMap; any other value gives
     * name to signature to bytes in encodedDetails.
     */
    public void decodeResponse(byte[] data) {
        O_2 protocol = (O_2) this.protocol;

        // Short input is rejected before the try, so this error is thrown as is, while errors
        // inside the try come out wrapped in RuntimeException.
        if (data.length < 4) {
            throw new IllegalArgumentException("decode package must include size head");
        }

        try {
            g0_2 response = new g0_2(3, false);
            response.c_2 = "GBK";
            ByteBuffer buffer = ByteBuffer.wrap(data);
            response.b = buffer;
            // Skip the 4-byte length header
            ((Buffer) buffer).position(4);
            // The charset is set again from encoding, replacing the GBK set just above, before the
            // envelope is read.
            response.c_2 = (String) this.encoding;
            protocol.b(response);

            // From here on, a non-null responseMap switches encodeDetail, encodeRequest and
            // getDetail to their version-3 paths.
            if (protocol.a == 3) {
                response = new g0_2(protocol.h);
                response.c_2 = (String) this.encoding;
                // The template maps are built on first use and kept in static fields for every
                // later decode.
                if (sDetailCache == null) {
                    sDetailCache = new HashMap();
                    sDetailCache.put("", new byte[0]);
                }

                this.responseMap = response.m(sDetailCache, 0, false);
            } else {
                response = new g0_2(protocol.h);
                response.c_2 = (String) this.encoding;
                if (sDetailMapCache == null) {
                    sDetailMapCache = new HashMap();
                    HashMap fallbackMap = new HashMap();
                    fallbackMap.put("", new byte[0]);
                    sDetailMapCache.put("", fallbackMap);
                }

                this.encodedDetails = response.m(sDetailMapCache, 0, false);
                new HashMap<>();
            }

        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Builds the body from the detail map that matches the header's version, stores it in the
     * header's h, serializes the header and prefixes the result with its length; decodeResponse
     * reverses these steps.
     */
    public byte[] encodeRequest() {
        O_2 protocol = (O_2) this.protocol;

        // Version 2 needs servant and function names and fails without them; other versions fill
        // in empty strings so the header can still be written.
        if (protocol.a == 2) {
            if (protocol.f == null || protocol.f.equals("")) {
                throw new IllegalArgumentException("servantName can not is null");
            }
            if (protocol.g == null || protocol.g.equals("")) {
                throw new IllegalArgumentException("funcName can not is null");
            }
        } else {
            if (protocol.f == null) {
                protocol.f = "";
            }
            if (protocol.g == null) {
                protocol.g = "";
            }
        }

        o_2 output = new o_2(0);
        output.c = (String) this.encoding;
        if (protocol.a == 2) {
            output.k((HashMap) this.encodedDetails, 0);
        } else {
            output.k((HashMap) this.responseMap, 0);
        }

        // The body bytes go into the header's h before protocol.a is called on the envelope
        // writer; decodeResponse reads the body from the same field.
        protocol.h = S_2.a((ByteBuffer) output.b);
        o_2 envelopeOutput = new o_2(0);
        envelopeOutput.c = (String) this.encoding;
        protocol.a(envelopeOutput);

        ByteBuffer envelopeBuffer = (ByteBuffer) envelopeOutput.b;
        byte[] payload = S_2.a(envelopeBuffer);
        // Prefix the packet with its total length
        int packetSize = payload.length + 4;
        // The length counts the 4 header bytes: a 30-byte envelope is sent as 34 bytes headed by
        // the int 34, in ByteBuffer's default big-endian order.
        ByteBuffer packet = ByteBuffer.allocate(packetSize);
        ((Buffer) packet.putInt(packetSize).put(payload)).flip();
        // The buffer was allocated at exactly packetSize, so array() returns the whole packet with
        // no spare bytes.
        return packet.array();
    }

    /**
     * Decodes the "detail" bytes as type at tag 0 with the required flag set, caching the result
     * in decodedDetails so repeated calls return the same object until encodeDetail clears it.
     * Returns null when no detail is stored, and decode errors are rethrown wrapped in L3.g.
     */
    public Object getDetail(K_2 type) {
        HashMap responseDetails = (HashMap) this.responseMap;
        g0_2 input = (g0_2) this.codec;
        HashMap cacheMap = (HashMap) this.decodedDetails;
        boolean requiredField = true;

        if (responseDetails != null) {
            if (responseDetails.containsKey("detail")) {
                // A cached result wins; on this path only a non-null result is cached, so a null
                // decode is retried on the next call.
                if (cacheMap.containsKey("detail")) {
                    return cacheMap.get("detail");
                }

                byte[] stored = (byte[]) ((HashMap) this.responseMap).get("detail");

                try {
                    // The reader in codec is reused: its old buffer is cleared and replaced by one
                    // wrapping the stored bytes.
                    ByteBuffer buffer = (ByteBuffer) input.b;
                    if (buffer != null) {
                        ((Buffer) buffer).clear();
                    }

                    input.b = ByteBuffer.wrap(stored);
                    input.c_2 = (String) this.encoding;
                    Serializable result = input.k(type, 0, requiredField);
                    if (result != null) {
                        ((HashMap) this.decodedDetails).put("detail", result);
                    }

                    return result;
                } catch (Exception exception) {
                    throw new L3.g(exception);
                }
            }
        } else if (((HashMap) this.encodedDetails).containsKey("detail")) {
            if (cacheMap.containsKey("detail")) {
                return cacheMap.get("detail");
            }

            HashMap detailsMap = (HashMap) ((HashMap) this.encodedDetails).get("detail");
            byte[] stored = new byte[0];
            Iterator iterator = detailsMap.entrySet().iterator();

            if (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                entry.getKey();
                stored = (byte[]) entry.getValue();
            }

            try {
                ByteBuffer buffer = (ByteBuffer) input.b;
                if (buffer != null) {
                    ((Buffer) buffer).clear();
                }

                input.b = ByteBuffer.wrap(stored);
                input.c_2 = (String) this.encoding;
                Serializable result = input.k(type, 0, requiredField);
                ((HashMap) this.decodedDetails).put("detail", result);
                return result;
            } catch (Exception exception) {
                throw new L3.g(exception);
            }
        }

        return null;
    }

    /**
     * Clears the selected endpoint in encoding and the protocol object before reporting error,
     * response and meta to callback.
     */
    public void completeWithCallback(S2.b_2 error, V2.b_2 response, JSONObject meta, g callback) {
        this.encoding = null;
        this.protocol = null;
        callback.a(error, response, meta);
    }

    /**
     * Calls f on the V2.b_2 that post stored in protocol, drops the transaction and hands that
     * protocol object to callback with error and meta, so post must have run on this instance
     * first.
     */
    public void failWithCallback(S2.b_2 error, JSONObject meta, b_2 callback) {
        ((V2.b_2) this.protocol).f();
        this.decodedDetails = null;
        callback.a(error, (V2.b_2) this.protocol, meta);
    }

    /**
     * Runs on the inner request, where responseMap is the session, cachedDetails the a3.d_2 config
     * and codec the endpoint last passed to sendRequest. A failure first penalises that endpoint.
     * Then the first acceptable server from the session's list is returned, or a random one if
     * none was accepted and config.b is false. Failing both, config.c is set and null is returned.
     */
    public h selectEndpoint(S2.b_2 failure) {
        r_2 sessionTask = (r_2) this.responseMap;
        // Code -1200 sets the session's b flag, which makes the list choice below use config.h and
        // config.i instead of config.f and config.g.
        if (sessionTask != null && failure != null && failure.a == -1200) {
            sessionTask.b = true;
        }

        a3.d_2 config = (a3.d_2) this.cachedDetails;
        h currentSelected = (h) this.codec;

        // Once config.c is true, nothing is penalised or chosen and null is returned.
        if (!config.c && sessionTask != null) {
            // Mark the failed server according to its protocol version
            if (failure != null && currentSelected != null && currentSelected.a != null) {
                String host = currentSelected.b;
                String ip = currentSelected.c;
                String serverKey = a3.g.a(host, ip);
                String protocolVersion = currentSelected.f;
                // An endpoint last tried with http_version_3 is penalised in config.e, other
                // endpoints in config.d, both with weight b3.e_2.o.f and the key a3.g.a returns
                // for b and c. On this path, when d() is false, code 50 is penalised while -2 and
                // 200 are penalised only when c() is true.
                if (protocolVersion == null ? false : protocolVersion.equals("http_version_3")) {
                    if (!failure.d()) {
                        int code = failure.a;
                        if ((code <= 99 && code != -2) || failure.c()) {
                            // Each penalty sets config.b, which later stops the random fallback.
                            config.b = true;
                            int weight = b3.e_2.o.f;
                            config.e.a(weight, serverKey);
                        }
                    } else {
                        config.b = true;
                        int weight = b3.e_2.o.f;
                        config.e.a(weight, serverKey);
                    }

                    // Separately, a failure whose b is http_version_3, or one for which c() is
                    // true, is recorded in a3.g.a with b3.e_2.o.e.
                    if ("http_version_3".equals(failure.b) || failure.c()) {
                        config.b = true;
                        a3.g.a.a(b3.e_2.o.e, serverKey);
                    }
                } else {
                    // Endpoints without that version string are penalised when d() is true, when
                    // the code is at most 99 and not -2, or when c() is true; c() being true also
                    // records them in a3.g.b.
                    if (failure.d() || (failure.a <= 99 && failure.a != -2) || failure.c()) {
                        config.b = true;
                        t_2.l(host);
                        t_2.l(ip);
                        int weight = b3.e_2.o.f;
                        config.d.a(weight, serverKey);
                    }

                    if (failure.c()) {
                        config.b = true;
                        t_2.l(host);
                        t_2.l(ip);
                        a3.g.b.a(b3.e_2.o.e, serverKey);
                    }
                }
            }

            synchronized (config) {
            }

            ArrayList targetIps = new ArrayList<>();
            HashMap endpointMap = new HashMap<>();
            // The candidate list and its lookup map are copied together, and only when the map is
            // non-empty and l1.a_2.j does not reject the list; otherwise null is returned without
            // setting config.c.
            if (sessionTask.b) {
                if (!l1.a_2.j(config.h)) {
                    HashMap alternate = config.i;
                    if (!(alternate == null || alternate.isEmpty())) {
                        targetIps.addAll(config.h);
                        endpointMap.putAll(config.i);
                    }
                }
            } else if (!l1.a_2.j(config.f)) {
                HashMap alternate = config.g;
                if (!(alternate == null || alternate.isEmpty())) {
                    targetIps.addAll(config.f);
                    endpointMap.putAll(config.g);
                }
            }

            if (!l1.a_2.j(targetIps) && !endpointMap.isEmpty()) {
                boolean retrySplitCurrent = b3.e_2.o.i;
                h bestEndpoint = null;

                // Keys are tried in list order and the loop stops at the first one that yields a
                // best endpoint, so earlier entries take priority; keys missing from the map are
                // skipped.
                for (String key : (ArrayList<String>) targetIps) {
                    a3.c hostInfo = (a3.c) endpointMap.get(key);
                    if (hostInfo == null) {
                        continue;
                    }

                    // A new chooser for each key means candidates are compared only among that
                    // key's ports.
                    Z2.e_2 chooser = new Z2.e_2(1, config);
                    String hostName = hostInfo.a;
                    h candidate = null;
                    if (hostName != null && hostName.length() != 0) {
                        ArrayList ports;
                        // Under the host's lock, an empty port list is refilled through a() before
                        // it is read.
                        synchronized (hostInfo) {
                            ArrayList currentPorts = hostInfo.b;
                            if (currentPorts == null || currentPorts.size() == 0) {
                                hostInfo.a();
                            }

                            ports = hostInfo.b;
                        }

                        if (ports != null && ports.size() > 0) {
                            for (a3.b_2 port : (ArrayList<a3.b_2>) ports) {
                                U2.d_2 address = port.a();
                                String serverHost = hostInfo.a;
                                h server = new h(serverHost, serverHost, address.b, address.d, address.f);
                                if (chooser.r(serverHost, candidate, server)) {
                                    candidate = server;
                                }
                            }
                        } else {
                            // With no ports, a single candidate with null port fields is offered
                            // to the chooser.
                            String serverHost = hostInfo.a;
                            h server = new h(serverHost, serverHost, null, null, null);
                            if (chooser.r(serverHost, null, server)) {
                                candidate = server;
                            }
                        }
                    }

                    // Chosen candidates are tagged http_version_2, so a later failure on them is
                    // penalised in config.d, not config.e.
                    if (candidate != null) {
                        candidate.f = "http_version_2";
                    }

                    if (v_2.g(candidate, bestEndpoint)) {
                        bestEndpoint = candidate;
                    }

                    if (bestEndpoint != null) {
                        break;
                    }
                }

                // A final v_2.g check against null can discard the chosen endpoint, which sends
                // control to the fallback.
                if (v_2.g(null, bestEndpoint)) {
                    bestEndpoint = null;
                }

                // Fall back to a random server when none was chosen
                if (bestEndpoint == null && !config.b && !targetIps.isEmpty()) {
                    h randomEndpoint = null;
                    // The fallback picks a uniformly random key and, when it has ports, a random
                    // port; (int)(Math.random() * size) always lands in 0 to size - 1, so a list
                    // of 3 gives index 0, 1 or 2.
                    a3.c hostInfo = (a3.c) endpointMap.get((String) targetIps.get((int) (Math.random() * targetIps.size())));
                    if (hostInfo != null) {
                        String hostName = hostInfo.a;
                        if (hostName != null && hostName.length() != 0) {
                            ArrayList ports;
                            synchronized (hostInfo) {
                                ports = hostInfo.b;
                            }

                            if (ports != null && ports.size() > 0) {
                                U2.d_2 randomPort = ((a3.b_2) ports.get((int) (Math.random() * ports.size()))).a();
                                String serverHost = hostInfo.a;
                                randomEndpoint = new h(serverHost, serverHost, randomPort.b, randomPort.d, randomPort.f);
                            } else {
                                String serverHost = hostInfo.a;
                                randomEndpoint = new h(serverHost, serverHost, null, null, null);
                            }
                        }

                        if (randomEndpoint != null) {
                            randomEndpoint.f = "http_version_2";
                        }

                        bestEndpoint = randomEndpoint;
                    }

                    // A fallback endpoint with a non-null a has its key removed from the maps of
                    // both config.d and config.e, the caches that failures fill.
                    if (bestEndpoint != null && bestEndpoint.a != null) {
                        String serverKey = a3.g.a(bestEndpoint.b, bestEndpoint.c);
                        a3.f_2 http2Cache = config.d;
                        if (serverKey.length() != 0) {
                            http2Cache.a.remove(serverKey);
                        }

                        a3.f_2 http3Cache = config.e;
                        if (serverKey.length() != 0) {
                            http3Cache.a.remove(serverKey);
                        }
                    }
                }

                if (bestEndpoint != null) {
                    t_2.l(bestEndpoint.b);
                    t_2.l(bestEndpoint.c);
                    return bestEndpoint;
                }

                // With no endpoint at all, config.c is set so that every later call returns null
                // at once.
                config.c = true;
                return bestEndpoint;
            }
        }

        return null;
    }

    /**
     * Needs the four-argument constructor's fields, since it reads config, profile, endpoint and
     * dao from them. It builds the session and a selected endpoint, then wires both into a new
     * inner request stored in protocol. The endpoint takes d and f from the j.h of config and
     * fallbackConfig, b from the profile's d (empty without a profile) and c from the fixed
     * endpoint. The inner request then holds config, fallback config, endpoint, session and a
     * Q3.r_2 transaction, the layout that post, selectEndpoint and sendRequest expect.
     */
    public void initProtocol(a3.d_2 config, a3.d_2 fallbackConfig) {
        r_2 sessionTask = new r_2();
        K1.b_2 requestConfig = (K1.b_2) this.encodedDetails;
        h selectedEndpoint = new h();
        this.encoding = selectedEndpoint;
        selectedEndpoint.d = config.j.h;
        selectedEndpoint.f = fallbackConfig.j.h;
        T0.d_2 profile = (T0.d_2) this.decodedDetails;
        selectedEndpoint.b = profile != null ? profile.d : "";
        selectedEndpoint.c = (String) this.responseMap;
        K2.e_2 dao = (K2.e_2) this.cachedDetails;
        // The int constructor leaves every field null, so each field the inner request uses is
        // assigned right after.
        TarsRequest innerRequest = new TarsRequest(0);
        innerRequest.encodedDetails = requestConfig;
        innerRequest.cachedDetails = fallbackConfig;
        innerRequest.encoding = selectedEndpoint;
        innerRequest.responseMap = sessionTask;
        innerRequest.decodedDetails = new Q3.r_2(requestConfig, dao, profile, selectedEndpoint, sessionTask);
        this.protocol = innerRequest;
    }

    /**
     * Sends through the Q3.r_2 transaction when endpoint has a host that t_2.f does not flag;
     * otherwise it reports error -9 "server error" through failWithCallback with null meta.
     */
    public void sendRequest(h endpoint, String url, boolean followRedirect, byte[] body, HashMap headers, String method, Y2.b_2 options, Y2.a_2 listener, b_2 callback) {
        String missingHost = null;
        if (endpoint != null) {
            String host = endpoint.b;
            if (!t_2.f(host)) {
                // Keeping the endpoint in codec lets a later selectEndpoint penalise it if this
                // send fails.
                this.codec = endpoint;
                String target = new StringBuilder()
                        .append(!t_2.f(host)
                        ? !host.startsWith("http://") && !host.startsWith("https://") ? "https://".concat(host) : host : missingHost)
                        .append(url != null ? url : "").toString();
                f_2 request = new f_2(target, method, headers, body, 10, 30, 10);
                request.h = host;
                h requestInfo = (h) this.encoding;
                t_2.l(requestInfo.c);
                t_2.l(target);
                t_2.l(requestInfo.c);
                t_2.l(request.c);
                Q3.r_2 transaction = (Q3.r_2) this.decodedDetails;
                // The handler is given this instance and every send argument.
                a_2 responseHandler = new a_2(this, endpoint, options, url, followRedirect, request, headers, method, listener, callback);
                // The transaction's b and c_2 are reset before each call to g.
                transaction.b = 0;
                transaction.c_2 = new ArrayList<>();
                transaction.g(request, endpoint, followRedirect, options, listener, responseHandler);
                return;
            }
        }

        this.failWithCallback(S2.b_2.b(-9, "server error"), null, callback);
    }

    /**
     * The V2.b_2 goes into protocol before anything can fail, because failWithCallback reads it
     * there, and k() is called on it before a server is chosen. selectEndpoint gets a null
     * failure, so this first pick applies no penalty, and a null result makes sendRequest report
     * error -9.
     */
    public void post(String url, boolean followRedirect, byte[] body, HashMap headers, Y2.b_2 options, Y2.a_2 listener, b_2 callback) {
        V2.a_2 protocol = new V2.b_2((a3.d_2) this.cachedDetails);
        this.protocol = protocol;
        protocol.k();
        h selectedEndpoint = this.selectEndpoint((S2.b_2) null);
        this.sendRequest(selectedEndpoint, url, followRedirect, body, headers, "POST", options, listener, callback);
    }

    /**
     * Leaves every field null; initProtocol uses it and fills the fields itself.
     */
    public TarsRequest(int marker) {
    }
}
