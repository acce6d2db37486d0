package jalridex.common.analysis;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A scope: names bound to values, with an optional enclosing scope that lookups fall back to.
 */
public class SymbolTable<T> {
    /**
     * LinkedHashMap keeps names in declaration order.
     */
    private final Map<String, T> symbols = new LinkedHashMap<>();
    private final SymbolTable<T> parent;

    public SymbolTable() {
        // Lookups stop in this scope.
        this(null);
    }

    public SymbolTable(SymbolTable<T> parent) {
        this.parent = parent;
    }

    /** The value of name here, else in the enclosing scopes; null if none holds it. */
    public T get(String name) {
        // containsKey, not a null check: a name bound to null here still hides the same name in
        // the enclosing scopes.
        if (symbols.containsKey(name)) {
            return symbols.get(name);
        }
        return parent != null ? parent.get(name) : null;
    }

    /** True if name is bound in this scope itself. */
    public boolean declares(String name) {
        return symbols.containsKey(name);
    }

    public void put(String name, T value) {
        // Replaces a binding in this scope only; the parent is never changed.
        symbols.put(name, value);
    }

    /** The names bound in this scope itself. */
    public Set<String> getDeclaredSymbols() {
        // A live view in declaration order.
        return symbols.keySet();
    }
}
