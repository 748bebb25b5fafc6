// Stand-in for ds.tree.RadixTreeImpl, a radix tree library (not served by any registry here): a
// working radix (compressed prefix) tree of string keys; insert adds a key or replaces its value.
package ds.tree;

import java.util.ArrayList;
import java.util.List;

public class RadixTreeImpl<T> {

    private static final class Node<T> {
        String key;
        T value;
        boolean real;
        final List<Node<T>> children = new ArrayList<>();

        Node(String key) {
            this.key = key;
        }
    }

    private final Node<T> root = new Node<>("");

    public void insert(String key, T value) {
        Node<T> node = root;
        String rest = key;
        while (!rest.isEmpty()) {
            int index = -1;
            for (int i = 0; i < node.children.size(); i++) {
                if (node.children.get(i).key.charAt(0) == rest.charAt(0)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                Node<T> leaf = new Node<>(rest);
                leaf.value = value;
                leaf.real = true;
                node.children.add(leaf);
                return;
            }
            Node<T> child = node.children.get(index);
            int common = 0;
            int max = Math.min(child.key.length(), rest.length());
            while (common < max && child.key.charAt(common) == rest.charAt(common)) {
                common++;
            }
            if (common < child.key.length()) {
                // split the edge: the shared prefix becomes a node above the old child
                Node<T> middle = new Node<>(child.key.substring(0, common));
                child.key = child.key.substring(common);
                middle.children.add(child);
                node.children.set(index, middle);
                child = middle;
            }
            node = child;
            rest = rest.substring(common);
        }
        node.value = value;
        node.real = true;
    }
}
