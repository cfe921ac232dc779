// Stand-in for androidx.health.platform.client.proto.k0, the protobuf message type shaded (under this minified name)
// into androidx.health.connect:connect-client, which the registries reached here don't serve. The app's
// app.parcel.values.ProtoBackedValue (a copy of that client's proto-backed value) only compares and hashes it, so
// no member of its own is needed.
package androidx.health.platform.client.proto;

public interface k0 {
}
