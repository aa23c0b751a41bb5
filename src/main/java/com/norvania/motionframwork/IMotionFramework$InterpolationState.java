package com.norvania.motionframwork;

// InterpolationState is declared as a nested enum of IMotionFramework.
