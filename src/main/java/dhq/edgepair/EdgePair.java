package dhq.edgepair;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * Groups two edges together into a pair.
 */
public class EdgePair {

    /**
     * The first edge in the pair.
     */
    public Edge first;

    /**
     * The second edge in the pair.
     */
    public Edge second;

    /**
     * Stores both references as given; neither null nor edge order is checked.
     */
    public EdgePair(Edge first, Edge second) {
        this.first = first;
        this.second = second;
    }
}
