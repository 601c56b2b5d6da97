/*
 * Removes repeated and null words from a list in place through its iterator, so the caller's own
 * list becomes the result.
 */
package com.pelbelor.fep.aphone.util.factory;

import com.pelbelor.fep.aphone.entity.ReciteWordEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Prepares the words of a word list for their cards.
 */
public class ReciteWordFactory {

    /**
     * Prepares words in place: a word that comes more than once (by id) keeps only its first
     * place, so each card shows a different word.
     */
    public static void prepare(List<ReciteWordEntity> words) {
        if (words == null) {
            return;
        }
        Set<Integer> seen = new HashSet<>();
        Iterator<ReciteWordEntity> it = words.iterator();
        while (it.hasNext()) {
            ReciteWordEntity word = it.next();
            // Set.add returns false for an id already seen, so the first occurrence stays. The
            // list must support Iterator.remove. Example: ids 5, 8, 5 leave 5, 8.
            if (word == null || !seen.add(word.id)) {
                it.remove();
            }
        }
    }
}
