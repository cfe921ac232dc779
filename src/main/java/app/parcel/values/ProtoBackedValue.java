package app.parcel.values;

import androidx.health.platform.client.proto.k0;

import java.util.Objects;

/**
 * A value backed by a {k0} proto.
 */
public abstract class ProtoBackedValue {
  /** Returns the {k0} that backs this value. */
  public abstract k0 getProto();

  /** Returns true if this has the same type and an equal {k0}. */
  @Override
  public boolean equals(Object o) {
    // Identity short-cut: an object always equals itself, even before its proto is read.
    if (this == o) {
      return true;
    }
    // Uses exact class comparison, not instanceof, so subclasses never equal a parent with an
    // equal proto.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return Objects.equals(getProto(), ((ProtoBackedValue) o).getProto());
  }

  @Override
  public int hashCode() {
    return getProto().hashCode();
  }
}
