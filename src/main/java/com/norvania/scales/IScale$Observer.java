package com.norvania.scales;

// Observer is declared as a nested interface of IScale.
