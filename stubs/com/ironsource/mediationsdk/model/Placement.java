// Stand-in for ironSource mediation, an ad service (not served).
package com.ironsource.mediationsdk.model;

public class Placement {
}
