/* QuadaVan DB v7 -> v8: nothing to migrate in this build (the ad tables of v8 are dropped again in v9) */
