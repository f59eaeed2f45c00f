/*
 * Holds one search history entry; Lombok generates the accessors, equality and the one-argument
 * constructor.
 */
package app.ranking.search;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SearchHistoryBean {

    public String history;
}
