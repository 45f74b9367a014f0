/*
 * Holds four immutable values whose equality, hash and text form all come from components(), which
 * keeps equals, hashCode and toString in step.
 */
package app.listeners;

public final class RequestKey {
    public final boolean flag;
    public final String name;
    public final String value;
    public final org.json.JSONObject payload;

    public RequestKey(boolean flag, String name, String value, org.json.JSONObject payload) {
        this.flag = flag;
        this.name = name;
        this.value = value;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        // Needs exactly the same class. The four components are then compared in order with
        // Arrays.equals, so each uses its own equals and null matches null.
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        RequestKey data = (RequestKey) other;
        Object[] values = this.components();
        Object[] otherValues = data.components();
        return java.util.Arrays.equals(values, otherValues);
    }

    @Override
    public final int hashCode() {
        int hash = 31;
        int componentsHash = java.util.Arrays.hashCode(this.components());
        // Adds the class's identity hash, so the value stays the same within one run but can
        // differ between runs.
        return hash * componentsHash + RequestKey.class.hashCode();
    }

    @Override
    public final String toString() {
        // The labels are a to d in component order, giving for example RequestKey[a=true, b=x,
        // c=y, d={}].
        String[] names = "a;b;c;d".length() == 0 ? new String[0] : "a;b;c;d".split(";");
        Object[] values = this.components();
        StringBuilder result = new StringBuilder();
        result.append(RequestKey.class.getSimpleName()).append("[");
        for (int i = 0; i < names.length; i++) {
            result.append(names[i]).append("=").append(values[i]);
            if (i != names.length - 1) {
                result.append(", ");
            }
        }
        return result.append("]").toString();
    }

    public final Object[] components() {
        // The flag is boxed here, and this order sets what equals, hashCode and toString see at
        // each position.
        Object[] tmp = new Object[4];
        tmp[0] = flag;
        tmp[1] = name;
        tmp[2] = value;
        tmp[3] = payload;
        return tmp;
    }
}
