import React from 'react';
import { StoreProvider } from './stores';
import ListView from './ListView';
import './index.less';

export default () => (
  <StoreProvider>
    <ListView />
  </StoreProvider>
);
