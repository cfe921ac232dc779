package com.cysaro.dronalite.vo;

/**
 * A user who reshared a knowledge-feed item.
 */
public class KnowledgeFeedReshareAuthors extends KnowledgeFeedAuthor {
}
